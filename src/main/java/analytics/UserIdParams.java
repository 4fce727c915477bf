/*
 * Holds the single user ID passed to an analytics call.
 */
package analytics;

public class UserIdParams {
    public String userId;
}
