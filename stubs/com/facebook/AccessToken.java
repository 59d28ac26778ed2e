// Stand-in for the Facebook login SDK (a sign-in service, so not rebuilt here): holds the user's id and name.
package com.facebook;

public final class AccessToken {
    final String userId;
    final String name;

    AccessToken(String userId, String name) {
        this.userId = userId;
        this.name = name;
    }
}
