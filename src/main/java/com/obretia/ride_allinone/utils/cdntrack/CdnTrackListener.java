/*
 * Reports slow media downloads: on the first buffering update that reaches 100 percent, it
 * measures the time since startTime. If that is above 1000 ms, it hands CdnReport a SUCCESS report
 * with the duration, so 1500 ms becomes download_time 1.5.
 */
package com.obretia.ride_allinone.utils.cdntrack;

import android.media.MediaPlayer;

public class CdnTrackListener implements MediaPlayer.OnBufferingUpdateListener {

	long startTime;

	String url;
	
	boolean notified;

	public CdnTrackListener(final long startTime, final String url) {
		this.startTime = startTime;
		this.url = url;
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (percent == 100 && !notified) {
			notified = true;
			long endTime = System.currentTimeMillis();
			long downloadTime = endTime - startTime;
			// Download time too long (> 1s)
			if (downloadTime > 1000) {
				CdnReport.sendReport(url, CdnReport.ReportStatus.SUCCESS, "Downloading time too long", 
						startTime, (int) downloadTime);
			}
        }
	}
}
