/*
 * Gives access to a list of Comment objects together with the Fragment that holds them.
 */
package addmedia;

import androidx.fragment.app.Fragment;

import com.obretia.ride_allinone.model.Comment;

import java.util.List;

public interface CommentProvider {
	List<Comment> getComments();
	Fragment getFragment();
}
