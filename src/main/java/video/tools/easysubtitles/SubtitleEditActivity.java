/*
 * Lets the user edit one subtitle file. It loads the file named by the FILENAME intent extra,
 * lists its lines in a fragment, hosts a player fragment, and keeps one editing tool fragment at a
 * time in the tool frame. The anonymous EditorHost built in initViews is the single object that
 * every tool, command and dialog receives, and it hands out the shared subtitle, selection,
 * command history, player and premium gate. Edits go through CommandHistory, whose change listener
 * shows or hides the undo and redo buttons. saveState stores the subtitle, scroll position,
 * selection and history, and initViews reads them back instead of reloading the file when a saved
 * subtitle is present.
 */
package video.tools.easysubtitles;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import java.util.ArrayList;

import com.app.ui.BaseActivity;
import com.app.ui.StateStore;
import com.b.a.dialog.GenericDialog;
import com.b.a.dialog.ProgressDialogHelper;
import com.b.a.dialog.ProgressSource;
import video.tools.easysubtitles.command.CommandHistory;
import video.tools.easysubtitles.command.DeleteLines;
import video.tools.easysubtitles.command.SaveFile;
import video.tools.easysubtitles.fragments.BaseEditFragment;
import video.tools.easysubtitles.fragments.EditLineFragment;
import video.tools.easysubtitles.fragments.EncodingFragment;
import video.tools.easysubtitles.fragments.LineListView;
import video.tools.easysubtitles.fragments.ModifyLineFragment;
import video.tools.easysubtitles.fragments.MultiSelectFragment;
import video.tools.easysubtitles.fragment.PlayerFragment;
import video.tools.easysubtitles.fragments.ReplaceFragment;
import video.tools.easysubtitles.fragments.SearchFragment;
import video.tools.easysubtitles.fragments.ShiftFragment;
import video.tools.easysubtitles.fragments.SmartSyncFragment;
import video.tools.easysubtitles.dialog.FileAssociateDialog;
import video.tools.easysubtitles.dialog.MergeDialog;
import video.tools.easysubtitles.dialog.SaveDialog;
import video.tools.easysubtitles.dialog.SplitDialog;
import video.tools.easysubtitles.dialog.StyleEditDialog;
import video.tools.easysubtitles.editor.LineSelection;
import video.tools.easysubtitles.editor.SubtitleHistory;
import video.tools.easysubtitles.editor.SubtitleLine;
import video.tools.easysubtitles.editor.SubtitleObject;
import video.tools.easysubtitles.editor.Timestamped;
import video.tools.easysubtitles.helper.CyclicAdsHelper;
import video.tools.easysubtitles.helper.PremiumManager;
import video.tools.easysubtitles.helper.SdCardErrorHandler;
import video.tools.easysubtitles.host.EditorHost;

public class SubtitleEditActivity extends BaseActivity {
	/**
	 * The file being edited. saveAs and renameSubtitle replace it when their dialog returns a new
	 * object, and the list is then pointed at the new one.
	 */
	private SubtitleObject subtitle;
	private LineSelection selection;
	/**
	 * Set to the PlayerFragment near the end of initViews, so getPlayer on the host returns null
	 * before that.
	 */
	private Timestamped player;
	private CommandHistory commandHistory;
	private PremiumManager guard;
	private EditorHost hostCallbacks;
	private LineListView lineList;
	/**
	 * The tool fragment now shown in tool_frame. It is null until the first switchTool call.
	 */
	private BaseEditFragment currentTool;
	/**
	 * Filled by subtitle.load in the progress source's onStart, then passed to setLines on the UI
	 * thread.
	 */
	private ArrayList<SubtitleLine> lines;
	/**
	 * False when the Tablet integer resource is above zero, true otherwise.
	 */
	private boolean isPhone;

	
	/**
	 * The four keys written here are the ones initViews reads back. SAV_POS is the index of the
	 * first visible row, read through the list's LinearLayoutManager.
	 */
	@Override
	protected void saveState(StateStore state) {
		state.put("SAV_SUB", subtitle);
		state.put("SAV_POS", ((LinearLayoutManager)lineList.getRecyclerView().getLayoutManager()).findFirstVisibleItemPosition());
		state.put("SAV_SEL", selection);
		state.put("SAV_CMD_HIST", commandHistory);
	}
	
	/**
	 * The order of steps matters. The premium manager and ads start first. A missing SAV_SUB means
	 * a fresh start, so the file is created and loaded. If create returns null, the activity
	 * finishes and returns before any view is wired.
	 */
	@Override
	protected void initViews() {
		guard = new PremiumManager();
		guard.attachActivity(this);
		attachAdsHelper(guard);
		
		CyclicAdsHelper cyclicHelper = new CyclicAdsHelper();
		cyclicHelper.start(this, guard, R.id.ads_frame);
		
		if (getState().get("SAV_SUB") == null) {
			subtitle = SubtitleObject.create(getIntent().getExtras().getString("FILENAME"), this);
			if (subtitle == null) {
				finish();
				return;
			}
			loadSubtitle();
		}
		else 
			subtitle = (SubtitleObject)getState().get("SAV_SUB").getValue();
		// The same SAV_SUB test picks the history, so a fresh file gets an empty history and a
		// restored file gets its saved one.
		if (getState().get("SAV_SUB") == null) 
			commandHistory = new CommandHistory();
		else
			commandHistory = (CommandHistory)getState().get("SAV_CMD_HIST").getValue();
		
		if (getResources().getInteger(R.integer.Tablet)>0) 
			isPhone = false;
		else
			isPhone = true;
		
		// Each getter reads the activity field when it is called, so after saveAs swaps the
		// subtitle field, getSubtitleFile returns the new object.
		hostCallbacks = new EditorHost() {

			@Override
			public CommandHistory getCommandHistory() {
				return commandHistory;
			}

			@Override
			public void closeTool() {
				// The selection listener is detached so the closed tool gets no more selection
				// events.
				removeFragment(currentTool, R.id.tool_frame, true);
				selection.setListener(null);
			}

			@Override
			public void reloadSubtitle() {
				// Reloading goes through loadSubtitle, so the file is read back and the undo
				// history is wiped.
				loadSubtitle();				

			}

			@Override
			public void refreshList() {
				// Goes through refreshView, which posts the refresh to the UI thread.
				refreshView();
			}

			@Override
			public LineSelection getSelection() {
				return selection;
			}

			@Override
			public SubtitleObject getSubtitleFile() {
				return subtitle;
			}

			@Override
			public BaseActivity getActivity() {
				return SubtitleEditActivity.this;
			}

			@Override
			public boolean isModified() {
				// Delegates to the subtitle's own flag, which loadSubtitle clears after reading
				// the file.
				return subtitle.isModified();
			}

			@Override
			public Timestamped getPlayer() {
				return player;
			}

			@Override
			public RecyclerView getRecyclerView() {
				return lineList.getRecyclerView();
			}

			@Override
			public PremiumManager getPremiumManager() {
				return guard;
			}
			
		};
		
		// The selection is restored with the rest of the state. Its view is always reset to
		// the new hostCallbacks, because the old callbacks belonged to the previous instance.
		if (getState().get("SAV_SEL") == null) 
			selection = new LineSelection();
		else
			selection = (LineSelection)getState().get("SAV_SEL").getValue();
		selection.setHost(hostCallbacks);
		// The commands of a restored history are rebound the same way.
		commandHistory.setHost(hostCallbacks);

		
		// The list gets the subtitle and host before it is placed in content_frame. A saved scroll
		// position is applied here so that a restored screen opens at the same row.
		lineList = new LineListView();
		lineList.setSubtitle(subtitle);
		lineList.bind(hostCallbacks);
		if (getState().get("SAV_POS") != null)
			lineList.scrollTo((Integer)getState().get("SAV_POS").getValue());
		replaceFragment(lineList, R.id.content_frame, false);
		
		// Undo and redo run only when requirePremium returns true.
		findViewById(R.id.bEditUndo).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(guard.requirePremium())
					commandHistory.undo();				
			}
		});
		findViewById(R.id.bEditRedo).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(guard.requirePremium())
					commandHistory.redo();					
			}
		});
		// Example: after one edit with nothing undone, the counts (1, 0) show the undo container
		// and hide redo. Undoing that edit gives (0, 1), which swaps the two.
		commandHistory.setListener(new CommandHistory.ChangeListener() {
			@Override
			public void onChanged(int undoCount, int redoCount) {
				if (undoCount > 0)
					findViewById(R.id.bEditUndoContainer).setVisibility(View.VISIBLE);
				else
					findViewById(R.id.bEditUndoContainer).setVisibility(View.GONE);	
				if (redoCount > 0)
					findViewById(R.id.bEditRedoContainer).setVisibility(View.VISIBLE);
				else
					findViewById(R.id.bEditRedoContainer).setVisibility(View.GONE);					
			}
		});
		// Each tool button builds a new fragment bound to the host and hands it to switchTool. The
		// multi-select, search and replace buttons also require requirePremium to return true.
		findViewById(R.id.bSubEditEncoding).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTool(new EncodingFragment().bind(hostCallbacks));
			}
		});
		findViewById(R.id.bSubEditShiftTimes).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTool(new ShiftFragment().bind(hostCallbacks));
			}
		});
		findViewById(R.id.bSubEditAddItem).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTool(new ModifyLineFragment().bind(hostCallbacks));
			}
		});
		findViewById(R.id.bSubEditSmartSync).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTool(new SmartSyncFragment().bind(hostCallbacks));
			}
		});
		findViewById(R.id.bSubEditModifyLine).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTool(new EditLineFragment().bind(hostCallbacks));
			}
		});
		findViewById(R.id.bSubEditMultiSelect).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(guard.requirePremium())
					switchTool(new MultiSelectFragment().bind(hostCallbacks));				
			}
		});
		findViewById(R.id.bSubEditSearch).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(guard.requirePremium())
					switchTool(new SearchFragment().bind(hostCallbacks));				
			}
		});
		findViewById(R.id.bSubEditReplace).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(guard.requirePremium())
					switchTool(new ReplaceFragment().bind(hostCallbacks));				
			}
		});
		// The command is created, given the host through setHost and not kept by the activity. The
		// delete-lines button works the same way.
		findViewById(R.id.bSave).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					new SaveFile().setHost(hostCallbacks);		
			}
		});
		
		findViewById(R.id.bSaveAs).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAs();				
			}
		});

		findViewById(R.id.bSplit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				splitSubtitle();
			}
		});
	
		findViewById(R.id.bRename).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				renameSubtitle();
			}
		});
	
		findViewById(R.id.bDelete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteSubtitle();
			}
		});
		findViewById(R.id.bSubEditDeleteLines).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new DeleteLines().setHost(hostCallbacks);
			}
		});
	
		 findViewById(R.id.bVideoAssociate).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				associateVideo();
			}
		});
	
		 findViewById(R.id.bMerge).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mergeSubtitles();					
				}
			});
		 
		 // The style button is wired only when supportsStyles is true and is hidden otherwise.
		 if (subtitle.supportsStyles())
		 findViewById(R.id.bSubEditChangeStyle).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeStyle();					
				}
			});
		 else
		 findViewById(R.id.bSubEditChangeStyle).setVisibility(View.GONE);
		
		// The player is bound and stored before it is placed in player_frame. The encoding tool
		// then opens as the default through the first switchTool call, when currentTool is still
		// null.
		PlayerFragment playerFragment = new PlayerFragment();
		playerFragment.bind(hostCallbacks);
		player = playerFragment;
		replaceFragment(playerFragment, R.id.player_frame, false, false);
		switchTool(new EncodingFragment().bind(hostCallbacks));
	}

	/**
	 * Order matters here. The selection listener is detached first, so the outgoing tool stops
	 * getting selection events. The previous tool is removed before the new one replaces the
	 * frame, and the drawer is closed so the new tool is visible.
	 */
	private void switchTool(BaseEditFragment tool) {
		// These null checks let switchTool run even when the host or its selection is not set.
		if (hostCallbacks != null && hostCallbacks.getSelection() != null)
			hostCallbacks.getSelection().setListener(null);
		// This is null only on the first call from initViews, and then there is nothing to remove.
		if (currentTool != null)
			removeFragment(currentTool, R.id.tool_frame, true, false);
		currentTool = tool;
		closeDrawer();
		replaceFragment(currentTool, R.id.tool_frame, true, false);
	}
	
	/**
	 * An unmodified file finishes at once. Otherwise a dialog asks: Save runs the SaveFile command
	 * and closes the dialog but stays on this screen, and Exit drops the changes and finishes. The
	 * dialog is cancelable, so dismissing it keeps the user editing.
	 */
	private void  confirmExit() {
		if (subtitle.isModified() == false) {
			finish();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(getSupportHost());
			builder.setMessage(getSupportHost().getString(R.string.MsgUnsavedChanges)).setCancelable(true).setPositiveButton(getSupportHost().getString(R.string.Save), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					new SaveFile().setHost(hostCallbacks);
					dialog.cancel();
				}
			}).setNegativeButton(getSupportHost().getString(R.string.Exit), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					finish();
				}
			}).create().show();
		}
	}
	
	
	
	
	
	/**
	 * subtitle.load runs in the progress source's onStart, and its result is kept in lines.
	 * Applying that result is posted to the UI thread, where the lines are set, sorted and marked
	 * unmodified, and the history is emptied so undo cannot reach edits made before the reload.
	 * onFinish refreshes the list. getProgress always reports 0.
	 */
	private void loadSubtitle() {
		ProgressDialogHelper progress = new ProgressDialogHelper(getSupportHost());
		progress.setProgressSource(new ProgressSource() {

			@Override
			public void onStart() {
				lines = subtitle.load();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						subtitle.setLines(lines);
						subtitle.sortLines();
						subtitle.clearModified();
						commandHistory.clear();
					}
				});
			}

			@Override
			public void onFinish() {
				
				lineList.refresh();
			}

			@Override
			public int getProgress() {
				return 0;
			}

			
		});
		progress.setTitle(getString(R.string.MsgProcessingLoading));
		progress.setMessage(getString(R.string.MsgWait));
		progress.start();
	}


	/**
	 * Passes 1 to SaveDialog, where renameSubtitle passes 2. A non-null result replaces the
	 * subtitle field and rebinds the list. A null result leaves everything unchanged.
	 */
	public void saveAs() {
		if (guard.requirePremium()) {

			new SaveDialog(1, subtitle, getSupportHost(), new SaveDialog.SaveListener() {
				@Override
				public void onSaved(SubtitleObject sub) {
					if (sub != null) {
						subtitle = sub;
						lineList.setSubtitle(subtitle);
						refreshView();
					}
				}
	
			}).show();
		}	
	}
	
	
	/**
	 * Opens the split dialog for the current subtitle when requirePremium returns true. The
	 * callback given here adds no members.
	 */
	public void splitSubtitle() {
		if(guard.requirePremium()) {
			new SplitDialog(subtitle, getSupportHost(), new SplitDialog.SplitCallback() {
				
			}).showSplitDialog();
		}
	}
	
	/**
	 * The same flow as saveAs, differing only in the mode number passed to SaveDialog.
	 */
	public void renameSubtitle() {
		if (guard.requirePremium()) {

			new SaveDialog(2, subtitle, getSupportHost(), new SaveDialog.SaveListener() {
				@Override
				public void onSaved(SubtitleObject sub) {
					if (sub != null) {
						subtitle = sub;
						lineList.setSubtitle(subtitle);
						refreshView();
					}
				}
	
			}).show();
		}
	}
	
	
	/**
	 * After confirmation the file at the subtitle's path is deleted. On success its history entry
	 * is removed, a toast is shown and the activity finishes. On failure only an error toast is
	 * shown and editing goes on. Cancel does nothing.
	 */
	public void deleteSubtitle() {
		if (guard.requirePremium()) {
			(new GenericDialog(getSupportHost(), new GenericDialog.DialogActions() {
				
				@Override
				public void onConfirm() {
					if (new SdCardErrorHandler(getSupportHost(), subtitle.getPath()).deleteFile()) {
						SubtitleHistory.removeHistory(getSupportHost(), subtitle.getPath());
						Toast.makeText(getSupportHost(), getString(R.string.MsgSubtitleDeleted), Toast.LENGTH_LONG).show();
						finish();
					} else
						Toast.makeText(getSupportHost(), getString(R.string.MsgSubtitleDeletedError), Toast.LENGTH_LONG).show();
				}
				
				@Override
				public void onCancel() {
					
				}
			})).setLabels(R.string.Confirm, R.string.MsgFileDeleteConfirm, R.string.Yes, R.string.Cancel).show();
		}
	}
	
	 /**
	  * The listener's onAssociated is empty, so the activity does nothing after an association.
	  */
	 public void associateVideo() {
		 if(guard.requirePremium()) {
				FileAssociateDialog fileAssociateDialog = new FileAssociateDialog(subtitle, getSupportHost(), new FileAssociateDialog.AssociateListener() {
					@Override
					public void onAssociated() {
					}

				});
				fileAssociateDialog.showAssociateDialog();
			}
	 }
	
	/**
	 * Posting through runOnUiThread lets this be called from a background thread as well as from
	 * the UI thread.
	 */
	public void refreshView()
	{
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				lineList.refresh();
			}
		});
	}

	
	/**
	 * A non-null result only refreshes the list. Unlike saveAs, the subtitle field is not replaced
	 * with the returned object.
	 */
	public void mergeSubtitles() {
		if (guard.requirePremium()) {

			MergeDialog mergeDialog = new MergeDialog(getSupportHost(), subtitle, new MergeDialog.MergeListener() {

				@Override
				public void onMerged(SubtitleObject sub) {
					if (sub != null) {
						refreshView();
					}
				}

			});
			mergeDialog.show();
		}
	}

	public void changeStyle() {
		if (guard.requirePremium()) {

			// With no lines selected, a toast is shown and the method returns before any dialog
			// opens.
			if (hostCallbacks.getSelection().getSelectionCount() == 0) {
				Toast.makeText(this, getString(R.string.MsgMustSelectAtLeastOne), Toast.LENGTH_SHORT).show();
				return;
			}

			// The dialog gets both the subtitle and the host, so it can reach the selection and
			// the command history.
			StyleEditDialog dialog = new StyleEditDialog().setSubtitleFile(subtitle);
			dialog.setEditor(hostCallbacks);
			dialog.show(getSupportHost().getSupportFragmentManager(), "dialog");
		}
	}
	
	/**
	 * Returns without doing anything when the layout has no drawer_layout view.
	 */
	private void toggleDrawer() {
		DrawerLayout drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		if (drawerLayout == null)
			return;
		View drawerView = findViewById(R.id.drawer);
		if (drawerLayout.isDrawerOpen(drawerView))
			drawerLayout.closeDrawer(drawerView);
		else
			drawerLayout.openDrawer(drawerView);
	}
	
	/**
	 * Returns true only when it actually closed an open drawer. onKeyDown relies on this so that
	 * back first closes the drawer and asks about exiting only when no drawer was open.
	 */
	private boolean closeDrawer() {
		DrawerLayout drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		if (drawerLayout == null)
			return false;
		View drawerView = findViewById(R.id.drawer);
		if (drawerLayout.isDrawerOpen(drawerView)) {
			drawerLayout.closeDrawer(drawerView);
			return true;
		}
		return false;
	}
	
	@Override
	protected int getToolbarId() {
		return R.id.actionBar;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_subtitleedit;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_subtitleedit, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home goes through the same exit check as back, MI_Save runs the same command as the save
		// button, and MI_Drawer toggles the drawer.
		switch (item.getItemId()) {
		// app icon in action bar clicked; go home
		case android.R.id.home:
			confirmExit();
			return true;
		case R.id.MI_Save:
				new SaveFile().setHost(hostCallbacks);
			return true;
		case R.id.MI_Drawer:
			toggleDrawer();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back is always consumed, so the system never finishes the activity directly. The exit
	    // path always goes through confirmExit.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	if (!closeDrawer())
	    		confirmExit();
	        return true;
	    } else if (keyCode == KeyEvent.KEYCODE_MENU) {
	    	toggleDrawer();
	    	return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	}
