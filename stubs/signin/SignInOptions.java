// Stand-in for the options of Play services' AuthorizationClient (signin.SignInOptions): none are set by the app.
package signin;

public final class SignInOptions {
}
