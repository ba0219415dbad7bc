// Stand-in: a host user with its number.
package com.valdador.pwfl.administration.user;

public class User {

    private final String userName;
    private final String number;

    public User(String userName, String number) {
        this.userName = userName;
        this.number = number;
    }

    public String getUserName() { return userName; }
    public String getNumber() { return number; }
}
