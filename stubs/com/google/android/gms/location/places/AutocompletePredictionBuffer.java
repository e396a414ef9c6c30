/*
 * Stand-in for the old Places API's AutocompletePredictionBuffer (play-services-places, not served): the
 * predictions of one query with its status.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public final class AutocompletePredictionBuffer implements Result {
    private final Status status;
    private List<AutocompletePrediction> predictions;

    AutocompletePredictionBuffer(Status status, List<AutocompletePrediction> predictions) {
        this.status = status;
        this.predictions = new ArrayList<>(predictions);
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public int getCount() {
        return predictions.size();
    }

    public AutocompletePrediction get(int position) {
        return predictions.get(position);
    }

    /** The buffer is empty afterwards, as a released data buffer is unusable. */
    public void release() {
        predictions = new ArrayList<>();
    }
}
