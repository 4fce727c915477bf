/*
 * Holds one user property as a name and its string value.
 */
package analytics;

public class UserPropertyParams {
    public String name;
    public String value;
}
