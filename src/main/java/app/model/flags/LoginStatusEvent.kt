package app.model.flags

/**
 * Posted on the EventBus by LoginManager when the user signs in or out; the settings screens
 * re-read the login state on it.
 */
class LoginStatusEvent
