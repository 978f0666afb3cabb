/*
 * Fit authorization outcome, reset by each insert and set by the connection callbacks.
 */
package app.fit;

enum AuthState {
    unknown, 
    authenticated,
    notAuthenticated;
}
