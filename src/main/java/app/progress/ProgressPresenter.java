/*
 * Runs HTTP requests and cached Request tasks for a host screen, shows a progress dialog tagged
 * "PROGRESS_TAG" while they run, and passes results or cancellations to the host. Each request
 * method builds a new RequestHandler through newHandler and submits an HttpMethod task. The
 * handler then calls back into onStarted and onResult. One handler and one task are tracked at a
 * time. saveState writes the handler key, or the task key and URL, into a Bundle. restoreState
 * reattaches to a handler still in HandlerRegistry or has the host recreate the task. onPause
 * detaches the listener, and onResume reattaches it or reloads the task.
 */
package app.progress;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import requests.ApiUrls.HttpMethod;
import requests.HandlerFactory;
import requests.HandlerRegistry;
import requests.Presenter;
import requests.RequestHandler;
import requests.ResponseType;
import requests.Task2;

import app.prefs.AppPrefs;
import app.request.FinishListener;
import app.request.Request;

import com.obretia.ride_allinone.R;

import dialogs.ProgressDialogFragment;

public class ProgressPresenter implements HandlerFactory, Presenter, ProgressDialogFragment.ProgressCancelListener, FinishListener {
    /**
     * Supplies the activity, per-URL permission checks and result display; most paths check
     * getActivity for null before using it.
     */
    private final ProgressHost host;
    /**
     * Request in flight, or null; each startHandler call overwrites it and leaves the previous
     * handler's listener in place.
     */
    private RequestHandler handler;
    /**
     * Set by attachTask or restoreState; onFinished cancels it and sets it to null.
     */
    private Request task;

    public ProgressPresenter(ProgressHost host) {
        this.host = host;
    }

    private void releaseHandler() {
        if (handler != null) {
            handler.clearListener();
        }
        handler = null;
    }

    /**
     * Falls back to "en" when no activity is attached.
     */
    private String getLanguage() {
        FragmentActivity activity = host.getActivity();
        if (activity == null) return "en";
        return AppPrefs.getAppLanguage(activity);
    }

    /**
     * Ignores the url and shows the same loading text for every request; needs an attached
     * activity.
     */
    private String getLoadingMessage(String url) {
        return host.getActivity().getString(R.string.loading);
    }

    private String getToken() {
        FragmentActivity activity = host.getActivity();
        if (activity == null) return null;
        return AppPrefs.getAccessToken(activity);
    }

    @Override
    public void onProgressCancelled() {
        cancel();
    }

    /**
     * Skipped without notice while no activity is attached; the token and language are read at the
     * moment of submission.
     */
    @Override
    public void requestGet(String url, String handlerId) {
        if (host.getActivity() != null) {
            HttpMethod.GET.create(newHandler(url), getToken(), handlerId, null, getLanguage()).submit();
        }
    }

    @Override
    public void requestPut(String url, String handlerId, String data) {
        if (host.getActivity() != null) {
            HttpMethod.PUT.create(newHandler(url), getToken(), handlerId, data, getLanguage()).submit();
        }
    }

    @Override
    public RequestHandler newHandler(String url) {
        return startHandler(url, true);
    }

    @Override
    public void cancelTask(Task2 task) {
        task.submit();
    }

    @Override
    public void requestDelete(String url, String handlerId) {
        if (host.getActivity() != null) {
            HttpMethod.DELETE.create(newHandler(url), getToken(), handlerId, null, getLanguage()).submit();
        }
    }

    @Override
    public void requestPost(String url, String handlerId, String data) {
        if (host.getActivity() != null) {
            HttpMethod.POST.create(newHandler(url), getToken(), handlerId, data, getLanguage()).submit();
        }
    }

    @Override
    public void onResult(ResponseType type, String url, String v) {
        // Releases before reporting so the result is delivered once, after the dialog is gone. A
        // newer request still running keeps its handler, so its own result still reaches here.
        if (handler == null || handler.getKey().equals(url)) {
            releaseHandler();
        }
        // Dismissal and reporting happen for every result, including one from an older handler
        // whose key no longer matches.
        dismissProgress("PROGRESS_TAG");
        reportResult(type, url, v);
    }

    /**
     * Cancels the task and sets it to null, so getHandlerId and saveState stop reporting it.
     */
    @Override
    public void onFinished() {
        if (task != null) {
            task.cancel();
        }
        task = null;
    }

    /**
     * Shows the dialog only when the host allows this URL and no dialog with the tag exists yet,
     * so a repeated start, as from restoreState, adds no second dialog. canStartLoad decides the
     * dialog's cancel behaviour.
     */
    @Override
    public void onStarted(String s) {
        if (isProgressAllowed(s)) {
            FragmentActivity activity = host.getActivity();
            if (activity != null) {
                if (activity.getSupportFragmentManager().findFragmentByTag("PROGRESS_TAG") == null) {
                    ProgressDialogFragment.showProgress(getLoadingMessage(s), host.getActivity(), canStartLoad(s));
                }
                activity.getSupportFragmentManager()
                        .saveFragmentInstanceState(host.getActivity().getSupportFragmentManager().findFragmentByTag("PROGRESS_TAG"));
            }

        }
    }

    /**
     * Clears the listener before cancelling, so the host gets exactly this CANCEL with the old key
     * and a null body. onFinished then also stops any attached task.
     */
    @Override
    public void cancel() {
        if (handler != null) {
            String id = handler.getKey();
            handler.clearListener();
            handler.cancel();
            handler = null;
            reportResult(ResponseType.CANCEL, id, null);
            HandlerRegistry.getInstance().finish(id);
        }
        onFinished();
    }

    /**
     * The handler key takes priority over the task's cache key.
     */
    @Override
    public String getHandlerId() {
        if (handler != null) {
            return handler.getKey();
        } else if (task != null) {
            return task.getCacheKey();
        } else {
            return null;
        }
    }

    /**
     * Any fragment under the tag must be a DialogFragment, or the cast throws; state-loss
     * dismissal lets this run after state is saved.
     */
    public void dismissProgress(String tag) {
        FragmentActivity activity = host.getActivity();
        if (activity != null) {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment != null) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
    }

    public RequestHandler startHandler(String url, boolean cancelable) {
        handler = new RequestHandler(url, cancelable);
        handler.setListener(this);
        return handler;
    }

    /**
     * The listener is set before fetch so that events raised during fetch reach this presenter.
     */
    public void attachTask(Request inTask, boolean notifyFinished, boolean forceLoad) {
        task = inTask;
        inTask.setListener(this);
        task.fetch(notifyFinished, forceLoad);
    }

    public boolean canStartLoad(String url) {
        return host.isLoadingEnabled(url);
    }

    public void reportResult(ResponseType type, String url, String v) {
        host.showResult(type, url, v);
    }

    /**
     * A key still in the registry reattaches its handler; the listener is only set again in
     * onResume. An unknown key makes the host rebuild the task from the key and saved URL. No key
     * dismisses a leftover dialog.
     */
    public void restoreState(Bundle state) {
        if (state != null) {
            String id = state.getString("HANDLER");
            if (id != null && HandlerRegistry.getInstance().find(id) != null) {
                handler = HandlerRegistry.getInstance().find(id).getHandler();
                // Without a saved dialog, any current one is dismissed and onStarted shows a fresh
                // one if allowed.
                if (!(host.getActivity().getSupportFragmentManager().getFragment(state, "PROGRESS_TAG") instanceof DialogFragment)) {
                    dismissProgress("PROGRESS_TAG");
                    onStarted(id);
                }
            } else if (id != null) {
                task = host.createTask(id, state.getString("HANDLER_URL"));
            } else {
                FragmentManager fmm = host.getActivity().getSupportFragmentManager();
                if (fmm != null) {
                    if (fmm.getFragment(state, "PROGRESS_TAG") instanceof DialogFragment) {
                        dismissProgress("PROGRESS_TAG");
                    }
                }
            }
        }
    }

    /**
     * Results are not delivered while paused. A finishing activity also reports CANCEL and closes
     * the registry entry. A paused task is cancelled but stays referenced unless cancel ran, so
     * onResume can reload it.
     */
    public void onPause() {
        if (handler != null) {
            handler.clearListener();
        }

        Activity activity = host.getActivity();
        if (activity != null) {
            // a finishing activity cancels its running request
            if (activity.isFinishing()) {
                cancel();
            }
        }

        if (task != null) {
            task.cancel();
        }
    }

    /**
     * A handler takes priority; the task reloads only when there is no handler.
     */
    public void onResume() {
        if (handler != null) {
            handler.setListener(this);
        } else if (task != null) {
            task.load();
        }
    }

    /**
     * Needs an attached activity. The dialog goes into the Bundle so restoreState can tell whether
     * it survived.
     */
    public void saveState(Bundle state) {
        Fragment f = host.getActivity().getSupportFragmentManager().findFragmentByTag("PROGRESS_TAG");
        if (f != null) {
            host.getActivity().getSupportFragmentManager().putFragment(state, "PROGRESS_TAG", f);
        }

        if (handler != null) {
            state.putString("HANDLER", handler.getKey());
        } else if (task != null) {
            state.putString("HANDLER", task.getCacheKey());
            state.putString("HANDLER_URL", task.getUrl());
        } else {
            // Removed when idle so a reused Bundle carries no stale key into restoreState.
            state.remove("HANDLER");
        }
    }

    public boolean isProgressAllowed(String url) {
        return host.isAllowed(url);
    }


    public interface ProgressHost {
        FragmentActivity getActivity();

        boolean isLoadingEnabled(String url);

        Request createTask(String url, String v);

        boolean isAllowed(String url);

        void showResult(ResponseType type, String url, String v);
    }
}
