/*
 * Shows an "add new brochure" row followed by the presentations that a directory watcher finds in
 * a folder on external storage, and switches to a no-storage view whenever the storage monitor
 * reports the card unmounted. Tapping the add row opens a dialog whose ID is sent to the
 * acquisition service. Tapping or long-pressing a presentation first stores it in the options
 * handler and then opens an options dialog. From that dialog, View starts the viewer activity,
 * Update restarts the acquisition, and Remove opens a second, confirmation dialog that performs
 * the delete.
 */
package uk.calnotra.android.presenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.lang.Validate;

import uk.co.calnotra.android.crashreporting.CrashLogging;
import uk.co.calnotra.android.crashreporting.elements.LogElements;
import uk.co.calnotra.android.crashreporting.handlers.FileLogHandler;
import uk.co.calnotra.android.crashreporting.handlers.HttpPutLogHandler;
import uk.calnotra.android.presenter.acquisition.PresentationAcquisitionService;
import uk.calnotra.android.presenter.cache.FileCache;
import uk.calnotra.android.presenter.filesystem.ExternalStorageMonitor;
import uk.calnotra.android.presenter.filesystem.ExternalStorageMonitors;
import uk.calnotra.android.presenter.presentation.Presentation;
import uk.calnotra.android.presenter.presentation.PresentationDirectoryWatcher;
import uk.calnotra.android.presenter.presentation.PresentationListAdapter;
import uk.calnotra.android.shareanywhere.R;
import uk.calnotra.android.view.ListAdapters;
import uk.calnotra.android.view.UnifyingListAdapter;

public class PresentationListActivity 
	extends 
		ListActivity 
	implements
		ExternalStorageMonitor.StorageStateListener,
		AdapterView.OnItemLongClickListener
{
    /**
     * Child indices of the ViewSwitcher: the layout must have the no-storage view first and the
     * presentation list second.
     */
    private static final int SWITCHER_NO_STORAGE = 0;
    private static final int SWITCHER_PRESENTATIONS = 1;
    
    private static final String TAG = "PresentationListActivity";
    
	/**
	 * Sentinel item of the first list row; the click handlers compare the clicked item with it
	 * using equals, and cast every other item to Presentation.
	 */
	private static final String ID_ADD_NEW_BROCHURE = "thisIsAStringUsedAsAUniqueIdToIdentifyTheAddNewBrochureElementOfOurListAndNothingElse";
	
	public static final int MSG_MEDIA_UNMOUNTED = 1;
	public static final int MSG_MEDIA_MOUNTED = 2;
	
	/**
	 * Static, so it is replaced on each onCreate and shared by all instances of this activity.
	 */
	private static ExternalStorageMonitor mStorageMonitor;
	
	private static String[] mBrochureOptions;
	private static String mBrochureOptionsView;
	private static String mBrochureOptionsUpdate;
	private static String mBrochureOptionsRemove;
	
	
	private Handler mHandler;
	
	private File mPresentationDirectory;
	
	private ViewSwitcher mMainContentSwitcher;

	private LayoutInflater mInflator;

	private DeleteBrochureDialogHandler mConfirmDeleteHandler;
	private AlertDialog mConfirmDeleteDialog;


	private PresentationDirectoryWatcher mPDirWatcher;
    
    /* Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Crash logging is set up once per process; the viewer activity runs the same guarded
        // setup, so whichever activity starts first applies it.
        if (!CrashLogging.isApplied()) {
	        CrashLogging.configure()
	        	.withElement(LogElements.stackTrace())
	        	.withElement(LogElements.platform())
	        	.withElement(LogElements.date())
	        	.withElement(LogElements.externalStorage())
	        	.withElement(LogElements.packageInfo(this))
	        	.withHandler(new HttpPutLogHandler("http://crashlog.example/android/crashlog/shareanywhere/"))
	        	.withHandler(new FileLogHandler("crash-logs/shareAnywhere", "shareAnywhere", 2))
	        	.apply();
        }
        
        setContentView(R.layout.presentation_list);

        Resources r = getResources();
        
        mPresentationDirectory = new File(Environment.getExternalStorageDirectory() + "/", r.getString(R.string.presentationDirectory));
        
        // The marker file is only attempted when the card is mounted.
        if (ExternalStorageMonitors.isSdCardMounted()) {
	        /* ensure there is a .nomedia zero sized file in our presentation directory */
	        File dotNoMedia = new File(mPresentationDirectory, ".nomedia");
	        try {
	        	// Returns false when the file already exists; if the directory is missing,
	        	// createNewFile throws IOException, which is ignored, so no marker is made.
	        	dotNoMedia.createNewFile();
	        }
	        catch(IOException e) {
	        }
        }
        
        mMainContentSwitcher = (ViewSwitcher)findViewById(R.id.noExternalStorageSwitcher);
        
        mHandler = new Handler();
        
        mBrochureOptionsView = r.getString(R.string.brochureOptions_View);
        mBrochureOptionsUpdate = r.getString(R.string.brochureOptions_Update);
        mBrochureOptionsRemove = r.getString(R.string.brochureOptions_Remove);
        mBrochureOptions = r.getStringArray(R.array.brochureOptionsDialogOptions);
        
        mStorageMonitor = ExternalStorageMonitors.getMonitor(mHandler);
        
        mStorageMonitor.registerStorageStateListener(this);
        
        mInflator = LayoutInflater.from(this);
        
        View addBrochureDialogView = mInflator.inflate(R.layout.add_brochure_dialog_content, null);
        mAddBrochureIdField = (EditText)addBrochureDialogView.findViewById(R.id.brochureIdField);
        
        // Fails at startup rather than with a null pointer on the first OK press.
        if (null == mAddBrochureIdField) {
        	throw new RuntimeException("R.layout.add_brochure_dialog_content is broken - no id 'brochureIdField' found.");
        }
        
        // Each dialog is built once here and reused by show() for the life of the activity.
        mAddBrochureDialog = new AlertDialog.Builder(this)
        	.setTitle(R.string.addNewBrochureTitle)
        	.setPositiveButton(R.string.addNewBrochureOkButton, new AddBrochureDialogHandler())
        	.setNegativeButton(R.string.addNewBrochureCancelButton, null)
        	.setView(addBrochureDialogView)
        	.setInverseBackgroundForced(true)
        	.create();
        	        
        // One handler instance serves both tap and long-press, and holds the presentation between
        // the list event and the dialog click.
        mBrochureOptionsClickHandler = new BrochureOptionsClickHandler();
        mBrochureOptionsDialog = new AlertDialog.Builder(this)
        	.setTitle(R.string.brochureOptionsDialogTitle)
        	.setItems(mBrochureOptions, mBrochureOptionsClickHandler).create();
        
        mConfirmDeleteHandler = new DeleteBrochureDialogHandler();
        mConfirmDeleteDialog = new AlertDialog.Builder(this)
        	.setTitle(R.string.confirmDeleteDialog_title)
        	.setMessage(R.string.confirmDeleteDialog_message)
        	.setPositiveButton("Delete", mConfirmDeleteHandler)
        	.setNegativeButton("Cancel", null)
        	.create();
        
        final FileCache cache = new FileCache();
        
        final PresentationListAdapter adapter = new PresentationListAdapter(cache, mHandler, this);
        final UnifyingListAdapter unifiedAdapter = new UnifyingListAdapter();
        final List<ListAdapter> contents = unifiedAdapter.asList();
        
        // Position 0 is the add-button row, whose item is the sentinel string, so presentations
        // start at position 1 in the unified list.
        contents.add(ListAdapters.singletonListAdapter(ID_ADD_NEW_BROCHURE, mInflator.inflate(R.layout.add_new_presentation_button, null), true));
        contents.add(adapter);
        
    	setListAdapter(unifiedAdapter);
        
        /* set our listeners */
    	getListView().setDividerHeight(0);
    	getListView().setOnItemLongClickListener(this);
    	
    	
        /* now create the directory watcher to feed our adapter */
    	mPDirWatcher = new PresentationDirectoryWatcher(mStorageMonitor, adapter, mPresentationDirectory, Presentation.FILE_FILTER);
    	
        
    }
    
    
    @Override
	protected void onStart() {
		super.onStart();
		// The watcher starts before the storage monitor begins its callbacks.
		mPDirWatcher.startMonitoring();
		mStorageMonitor.startMonitoring();
	}



	@Override
	protected void onStop() {
		super.onStop();
		// Stops storage-state callbacks while the activity is not visible; onStart starts them
		// again.
		mStorageMonitor.stopMonitoring();
	}



	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if (ID_ADD_NEW_BROCHURE.equals(l.getItemAtPosition(position))) {
			Log.i(TAG, "Add new brochure button clicked");
			mAddBrochureDialog.show();
		}
		else {
	    	/* a presentation was clicked */
	    	Presentation p = (Presentation)l.getItemAtPosition(position);

	    	// Must come before show(), because the handler's onClick throws if no presentation was
	    	// stored.
	    	mBrochureOptionsClickHandler.setLongClickedPresentation(p);
	    	mBrochureOptionsDialog.show();
		}
    }
    
    
    /**
     * Builds the intent the viewer's validation requires: ACTION_VIEW with a file URI of the
     * presentation's path.
     */
    private void viewPresentation(Presentation presentation) {
    	final File dir = presentation.getPath();
    	final Uri data = Uri.fromFile(dir);

    	final Intent i = new Intent(this, PresentationViewerActivity.class)
    		.setAction(Intent.ACTION_VIEW)
    		.setData(data);
    	
    	startActivity(i);
	}



	private Dialog mAddBrochureDialog;
    private Dialog mBrochureOptionsDialog;
    
    private EditText mAddBrochureIdField;
    
    
    private BrochureOptionsClickHandler mBrochureOptionsClickHandler;

    
	private class AddBrochureDialogHandler implements android.content.DialogInterface.OnClickListener
    {
        @Override
		public void onClick(DialogInterface dialog, int which) {
        	final String brochureId = mAddBrochureIdField.getText().toString();
        	// Only an empty field is ignored; the text is not trimmed, so a single space is still
        	// sent as an ID.
        	if (brochureId.length() > 0) {
        		downloadOrUpdatePresentation(brochureId);
        		final String message = getResources().getString(R.string.presentationList_DownloadStarted, brochureId);
        		Toast.makeText(PresentationListActivity.this, message, Toast.LENGTH_LONG).show();
        	}
		}
    }
    
    
    
    private class BrochureOptionsClickHandler implements DialogInterface.OnClickListener
    {
    	private Presentation mClickedPresentation;
    	
    	public void setLongClickedPresentation(Presentation p) {
    		if (p == null) throw new NullPointerException("presentation was null");

    		mClickedPresentation = p;
    	}
    	
    	
		@Override
		public void onClick(DialogInterface dialog, int which) {
			final Presentation presentation = mClickedPresentation;
			// Guards against a dialog click with no stored presentation, for example a second
			// click after the field was cleared below.
			if (presentation == null) throw new RuntimeException("mClickedpresentation was not set before a click event was recieved.");

			Log.i(TAG, String.format("Brochure options item %d clicked.", which));
			
			/* TODO: very tightly and implicitly coupled to this dialogs definition here - fix? */
			if (mBrochureOptionsView.equals(mBrochureOptions[which])) {
				viewPresentation(presentation);
			}
			else if (mBrochureOptionsUpdate.equals(mBrochureOptions[which])) {
				downloadOrUpdatePresentation(presentation.getID());
        		final String message = getResources().getString(R.string.presentationList_DownloadStarted, presentation.getID());
        		Toast.makeText(PresentationListActivity.this, message, Toast.LENGTH_LONG).show();
			}
			else if (mBrochureOptionsRemove.equals(mBrochureOptions[which])) {
				// Remove does not delete here; it hands over to the confirmation dialog, which
				// does the delete on its positive button.
				mConfirmDeleteHandler.confirmBrochureDelete(presentation);
			}
			
			// Cleared after every click, so each dialog opening needs a fresh
			// setLongClickedPresentation call.
			mClickedPresentation = null;
		}
    }
    
    
    
    private class DeleteBrochureDialogHandler implements DialogInterface.OnClickListener
    {
    	private Presentation mCurrentPresentation;

		/**
		 * Stores the presentation for onClick, then puts its ID into the message before showing
		 * the dialog.
		 */
		public void confirmBrochureDelete(Presentation presentation) {
			Validate.notNull(presentation, "presentation was null");
			mCurrentPresentation = presentation;
    		mConfirmDeleteDialog.setMessage(getResources().getString(R.string.confirmDeleteDialog_message, presentation.getID()));
    		mConfirmDeleteDialog.show();
		}


		@Override
		public void onClick(DialogInterface dialog, int which) {
			/* User has confirmed delete - get to it! */
			if (!ExternalStorageMonitors.isSdCardMounted()) {
				Log.i(TAG, "remove presentation: SDcard not mounted rw.");
			}
			else {
				mCurrentPresentation.deletePresentation();
				final String message = getResources().getString(R.string.presentationList_Deleted, mCurrentPresentation.getID());
				Toast.makeText(PresentationListActivity.this, message, Toast.LENGTH_LONG).show();
			}
			
			mConfirmDeleteDialog.hide();
		}
    }
    
    
    private void downloadOrUpdatePresentation(String presentationID) {
    	// ID "abc", for example, becomes the opaque URI "brochure:abc"; the service reads it
    	// through ACTION_GET_CONTENT.
    	final Intent i = new Intent(this, PresentationAcquisitionService.class)
    		.setAction(Intent.ACTION_GET_CONTENT)
    		.setData(Uri.fromParts("brochure", presentationID, null));
    	startService(i);    	    	
    }
    

    
	@Override
	public void onExternalStorageMounted() {
		mMainContentSwitcher.setDisplayedChild(SWITCHER_PRESENTATIONS);
	}



	@Override
	public void onExternalStorageUnmounted() {
		Log.i(TAG, "onExternalStorageUnmounted()");
		mMainContentSwitcher.setDisplayedChild(SWITCHER_NO_STORAGE);
	}



	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// False for the add row, so its long press is left unhandled; true for presentations,
		// which open the same options dialog as a tap.
		boolean result = !ID_ADD_NEW_BROCHURE.equals(parent.getItemAtPosition(position));
		if (result) {
	    	/* a presentation was clicked */
	    	Presentation p = (Presentation)parent.getItemAtPosition(position);
	    	
	    	mBrochureOptionsClickHandler.setLongClickedPresentation(p);
	    	mBrochureOptionsDialog.show();
		}
		
		return result;
	}
}
