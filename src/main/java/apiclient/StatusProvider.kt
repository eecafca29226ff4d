package apiclient

/** The backend client as the part of the app that asks for the service's status sees it. */
interface StatusProvider
