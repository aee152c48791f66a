package uk.calnotra.android.presenter.acquisition;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Runs while downloads are queued and stops itself once the download manager reports an empty
 * queue.
 */
public class PresentationAcquisitionService extends Service implements	PresentationDownloadManager.QueueEmptyListener {
	
	public static final String TAG = "PresentationAcquisitionService";
	public static final String INTENT_DATA_SCHEME = "brochure";

	private PresentationDownloadManager mManager;
	
	/**
	 * Convenience method for building intent to start the service.
	 * @param context used to construct the returned intent
	 * @param brochureID  The ID of the brochure to be acquired
	 * @return the new intent
	 */
	public static Intent buildIntent(Context context, String brochureID) {
		Uri uri;
		try {
			// The ID is URL-encoded before it becomes the scheme-specific part, so it arrives at
			// the manager still encoded: "a b" is submitted as "a+b".
			uri = Uri.fromParts(
					INTENT_DATA_SCHEME, URLEncoder.encode(brochureID, "UTF-8"), null);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 should be a supported character set
			throw new RuntimeException(e);
		}
		return new Intent(context, PresentationAcquisitionService.class)
			.setAction(Intent.ACTION_GET_CONTENT)
			.setData(uri);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "~~-~-Starting Up~~-~-");
		mManager = new PresentationDownloadManager(this);
		mManager.addQueueEmptyListener(this);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// No intent (a restart after the process was killed), intents with no or another action,
		// and another data scheme are ignored; a matching action without data throws.
		if (intent != null && Intent.ACTION_GET_CONTENT.equals(intent.getAction())) {
			Uri data = intent.getData();
			if (data == null)
				throw new IllegalArgumentException("no data specified");
			
			if (INTENT_DATA_SCHEME.equalsIgnoreCase(data.getScheme())) {
				String brochureID = intent.getData().getSchemeSpecificPart();
				mManager.submitDownload(brochureID);
			}	
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null; // unbindable
	}
	
	@Override
	public void onDestroy() {
		Log.i(TAG, "~~-~-Shutting Down~~-~-");
		// The manager is shut down before the superclass finishes destroying the service.
		mManager.shutdown();
		super.onDestroy();
	}

	@Override
	public void onQueueEmpty() {
		stopSelf();
	}

}
