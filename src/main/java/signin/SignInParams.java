/*
 * Sign-in options: two nested groups, each switched by its own enabled flag, plus autoSelect.
 */
package signin;

public class SignInParams {
    public GoogleIdOptions googleId;
    public PasswordOptions password;
    public boolean autoSelect;

    public static class GoogleIdOptions {
        public boolean enabled;
        public String serverClientId;
        public boolean filterByAuthorizedAccounts;
        public String nonce;
    }

    public static class PasswordOptions {
        public boolean enabled;
    }
}
