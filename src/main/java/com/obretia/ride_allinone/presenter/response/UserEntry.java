/*
 * The Gson target for one element of a UsersPage results list; it holds only the nested user
 * object.
 */
package com.obretia.ride_allinone.presenter.response;

import com.obretia.ride_allinone.model.User;

/**
 * One row of a UsersPage: the rider.
 */
public class UserEntry {
    private User user;

    public User getUser() {
        return user;
    }
}
