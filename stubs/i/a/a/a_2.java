// Stand-in for jBCrypt's obfuscated entry point: hands on to the served org.mindrot.jbcrypt.BCrypt.
package i.a.a;

import org.mindrot.jbcrypt.BCrypt;

public class a_2 extends BCrypt {
    /** hashpw(password, salt) */
    public static String a(String password, String salt) {
        return hashpw(password, salt);
    }

    /** gensalt(logRounds) */
    public static String a(int logRounds) {
        return gensalt(logRounds);
    }
}
