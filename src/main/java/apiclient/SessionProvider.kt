package apiclient

/** The backend client as the part of the app that keeps the user's session sees it. */
interface SessionProvider
