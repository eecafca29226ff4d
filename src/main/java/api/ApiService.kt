package api

import apiclient.CurrentRideService
import apiclient.SessionProvider
import apiclient.StatusProvider

/** The backend client: every backend call, and the narrower services the app hands out. */
interface ApiService : IokiService, CurrentRideService, StatusProvider, SessionProvider
