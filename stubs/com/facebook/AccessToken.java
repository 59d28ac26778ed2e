// Stand-in for the Facebook login SDK (not served by any registry here): holds the user's id and name.
package com.facebook;

public final class AccessToken {
    final String userId;
    final String name;

    AccessToken(String userId, String name) {
        this.userId = userId;
        this.name = name;
    }
}
