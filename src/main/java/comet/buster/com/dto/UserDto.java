/*
 * Key names for user records, each equal to its identifier, where usertype_id and usertype form an
 * id and name pair.
 */
package comet.buster.com.dto;

public class UserDto {
    public static final String user_id="user_id";
    public static final String name="name";
    public static final String email="email";
    public static final String mobile="mobile";
    public static final String usertype_id="usertype_id";
    public static final String usertype="usertype";
    public static final String activation="activation";
}
