/*
 * The credential is set once in the constructor and is read by AuthWorker when it fills the
 * request.
 */
package zendelia;

/**
 * What an authentication is started with: the credential to check.
 */
public class AuthenticationQuery extends RequestEvent {

    private String credential;

    public AuthenticationQuery(String credential) {
        this.credential = credential;
    }

    public final String getCredential() {
        return credential;
    }
}
