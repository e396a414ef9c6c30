/*
 * The Gson target for a paged response: the results array is read straight into User objects, and
 * the next value is kept as nextPage.
 */
package com.obretia.ride_allinone.presenter.response;

import com.google.gson.annotations.SerializedName;
import com.obretia.ride_allinone.model.User;

import java.util.List;

/**
 * A page of users ({next, results}); next is the full URL of the following page.
 */
public class UserPage {
    @SerializedName("results")
    private List<User> users;
    @SerializedName("next")
    private String nextPage;

    public List<User> getUsers() {
        return users;
    }

    public String getNextPage() {
        return nextPage;
    }
}
