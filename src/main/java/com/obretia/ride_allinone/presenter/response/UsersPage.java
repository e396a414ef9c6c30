/*
 * The Gson target for a paged response whose results are objects that each wrap a user and are
 * read as UserEntry. next has no SerializedName, so Gson matches it by the field name.
 */
package com.obretia.ride_allinone.presenter.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of riders of a trick ({next, results:[{user}]}).
 */
public class UsersPage {
    @SerializedName("results")
    private List<UserEntry> users;
    private String next;

    public List<UserEntry> getUsers() {
        return users;
    }

    public String getNext() {
        return next;
    }
}
