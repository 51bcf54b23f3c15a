// Stand-in for the camera vendor's cloud client: the reply to a user-info query.
package com.Player.web.response;

public class ResponseQueryUserInfo {
    public Header h;
    public Body b;

    public ResponseQueryUserInfo(int status, String userName, String email) {
        h = new Header(status);
        if (status == 200) {
            b = new Body();
            b.user_name = userName;
            b.email = email;
        }
    }

    public static class Body {
        public String user_name;
        public String email;
    }
}
