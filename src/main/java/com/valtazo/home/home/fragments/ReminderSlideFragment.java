/*
 * Shows one home-screen slide of reminders and schedules an AlarmManager broadcast for each
 * reminder whose time is still ahead. Items come from a local database cursor keyed by the slide's
 * local id, or from Parse keyed by the slide's Parse id. Both paths build the item list and arm
 * alarms; a remote load also cancels index-based alarms left over from a longer previous list.
 * Tapping an item deletes it when the edit toggle is on, and otherwise opens the create/edit
 * dialog. Saving writes locally, or writes to Parse, pushes an update notice to companions whose
 * invitation status is 0, and then refreshes the slide. The dialog, the date and time pickers and
 * speech input share myCalendar, saveMode and the dialog view fields, and every dialog open resets
 * them.
 */
package com.valtazo.home.home.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.crashlytics.android.Crashlytics;
import com.parse.ParseObject;
import com.valtazo.home.ParseTools.ParseApi;
import com.valtazo.home.ParseTools.ParseObjects.Invitation;
import com.valtazo.home.ParseTools.ParseObjects.Reminder;
import com.valtazo.home.ParseTools.SimpleCallback;
import com.valtazo.home.R;
import com.valtazo.home.SpeechToText.RecognitionListenerAdapter;
import com.valtazo.home.SpeechToText.RecognitionProgressView;
import com.valtazo.home.activities.BaseActivity;
import com.valtazo.home.activities.NewHomeActivity;
import com.valtazo.home.home.application.FragmentHandler;
import com.valtazo.home.home.database.DBHelper;
import com.valtazo.home.home.database.ReminderSildesDataBase;
import com.valtazo.home.home.utilities.AppUtils;
import com.valtazo.home.permissions.PermissionResult;
import com.valtazo.home.receivers.OnAlarmReceiver;
import com.valtazo.home.util.Utils;
import com.valtazo.home.views.BaseTextView;
import com.valtazo.home.views.RoundedImageWithText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ReminderSlideFragment extends EditableHomeSFragment {
    private static final String PARAM_TITLE = "title";
    private static final String PARAM_DATE = "date";
    private static final String PARAM_TIME = "time";
    private static final String PARAM_REPEAT = "repeat";
    private static final String PARAM_NOTE = "note";
    /**
     * Local database id of the slide, read from the "localSlideId" argument and used to query,
     * insert, update and delete local reminder rows.
     */
    private String mSlideLocalId;
    private String mSlideId;
    /**
     * Parse id of the slide, read from the "parseSlideId" argument; mSlideId holds the same
     * argument value and is the one passed when adding, editing or removing remote reminders.
     */
    private String mSlideParseId;
    private TextView tvTitle, tvDate, tvTime;
    public Dialog dialog;
    private Button btnCancel;
    private Button btnSave;
    private EditText etNotes;
    private EditText etTitle;
    private Switch swRepeat;
    private ImageView ivMic;
    private FrameLayout flSpeech;
    private SpeechRecognizer speechRecognizer;
    private RecognitionProgressView rpvSpeech;
    /**
     * Either "Create" or "Update". It is set just before a dialog opens, appears in the dialog
     * heading, and tells the save button whether to call SaveReminder or EditReminder.
     */
    private String saveMode;
    String dateString, timeString;
    private AlarmManager alarmManager;
    /**
     * Local row id of the reminder last tapped, taken from its bundle's "Id" key. EditReminder
     * updates that row, and the local delete path cancels its alarm.
     */
    private int ID;
    private RelativeLayout rlCalendar, rlTime;
    private String mSlideName;
    private String mSlideNo;
    /**
     * Parse object id of the reminder last tapped; EditReminder sends it so the server edits that
     * reminder.
     */
    private String reminderId;
    private String TAG = "ReminderSlideFragment";
    /**
     * Holds the last remote list given to getSlideDetails; onAddClicked counts it to apply the
     * one-reminder limit for non-subscribers on remote slides.
     */
    private ArrayList<Reminder> cachedReminders = new ArrayList<Reminder>();
    /**
     * Size of the previous remote list, starting at 0 for each fragment instance; getSlideDetails
     * uses it to cancel index-based alarms past the end of a shorter new list.
     */
    private int mRemoteAlarmCount;

    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity does not implement
		// FragmentHandler.
		mFragmentHandler= (FragmentHandler) activity;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super runs first because initSlide writes into header views (mTitle, mSubTitle,
        // mEditToggleButton), and the returned mRootView also comes from the superclass.
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d("ziv", "onCreate view RemindersSlideFragment");
        Log.i("slideAddBug", "dir slide, mSlideParseId: " + mSlideParseId);
        initSlide();
        // setAlarm and every cancel call go through this alarmManager, so it must be set before
        // any load or delete reaches them.
        alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        DBHelper.createReminderTable(getActivity().getApplicationContext());
        sendScreenAnalytics(getClass().getSimpleName());
        return mRootView;
    }

    private void setSpeechListener() {
        // Five colors alternate between two shades, one per bar, matching the five bar heights set
        // below.
        int[] colors = {
                ContextCompat.getColor(getActivity(), R.color.reminder_slide_title_color),
                ContextCompat.getColor(getActivity(), R.color.MediumVioletRed),
                ContextCompat.getColor(getActivity(), R.color.reminder_slide_title_color),
                ContextCompat.getColor(getActivity(), R.color.MediumVioletRed),
                ContextCompat.getColor(getActivity(), R.color.reminder_slide_title_color)
        };

        // speechRecognizer must already exist; showAlarmDialog creates a fresh one just before
        // calling this.
        rpvSpeech.setSpeechRecognizer(speechRecognizer);
        rpvSpeech.setRecognitionListener(new RecognitionListenerAdapter() {
            @Override
            public void onResults(Bundle results) {
                // Only onResults is overridden; it hands the final results bundle to showResults.
                ReminderSlideFragment.this.showResults(results);
                Log.e("Log", results.toString());
            }
        });
        rpvSpeech.setColors(colors);
        rpvSpeech.setBarMaxHeightsInDp(new int[]{60, 76, 58, 80, 55});
        rpvSpeech.play();
    }

    private void showResults(Bundle results) {
        // The recognizer lists candidate transcriptions in order of confidence, so the first
        // becomes the title. The speech panel is then hidden and the title field shown again,
        // undoing the mic toggle.
        ArrayList<String> matches = results
                .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

        flSpeech.setVisibility(View.GONE);
        etTitle.setVisibility(View.VISIBLE);
        etTitle.setText(matches.get(0));
    }

    @Override
    protected ArrayList<EditableHomeItem> loadItemsInBg() {
        // verfiedList is a static list on NewHomeActivity. Clearing and refilling it here keeps it
        // equal to this slide's local rows, which onAddClicked counts for the one-reminder limit.
        NewHomeActivity.verfiedList.clear();
        Cursor hissCursor = ReminderSildesDataBase.getCursorforReminderInSlide(mContext, mSlideLocalId);
        // The list is raw, so the Reminder rows go into the returned ArrayList<EditableHomeItem>
        // without a compile-time check.
        ArrayList list = new ArrayList<>(hissCursor.getCount());
        while (hissCursor.moveToNext()) {
            Reminder item = ReminderSildesDataBase.buildFromDb(hissCursor);
            list.add(item);
            NewHomeActivity.verfiedList.add(item);
            // The alarm id is the reminder's row id, as TaskAlarm re-arms it after a reboot and
            // OnAlarmReceiver looks it up, so it stays the same when other rows are deleted.
            setAlarm(getActivity(), convertDate(item.getDate() + " " + item.getTime()), item.getId());
        }
        // The cursor is closed after the loop, once every row has been built into a Reminder.
        hissCursor.close();
        Log.d("ziv", "returning list size: " + list.size());
        return list;
    }

    public static ReminderSlideFragment newInstace() {
        // No arguments are set here. initSlide and both Parse loads read getArguments(), so the
        // caller must attach a Bundle before the fragment's view is created.
        ReminderSlideFragment slideFragment = new ReminderSlideFragment();
        return slideFragment;
    }

    @Override
    protected void loadItemsFromParseInBg(final SimpleCallback<ArrayList<EditableHomeItem>> callback) {
        final ArrayList<EditableHomeItem> list = new ArrayList<EditableHomeItem>();
        // With no "parseSlideId" argument nothing is fetched, and the callback receives an empty
        // list at once.
        if (getArguments().getString("parseSlideId") == null) {
            callback.onDone(list);
        } else {
            // Cleared before the fetch, so onAddClicked sees zero remote reminders until
            // getSlideDetails refills the cache.
            cachedReminders.clear();
            ParseApi.getRemindersBySlide(getActivity(), mSlideParseId, new SimpleCallback<List<Reminder>>() {
                @Override
                public void onDone(List<Reminder> result) {
                    // A result that arrives after the fragment was removed is dropped. A null
                    // result also ends here, and the callback is not called.
                    if(!isAdded()) return;
                    if (result != null) {
                        Log.e("deleteAPPbUG", "get dir from parse");
                        ArrayList<Reminder> reminderCleanList = ParseApi.verifyRemindersListIntegrity(result);
                        getSlideDetails(reminderCleanList, callback);
                    }
                }
            });
        }
    }

    @Override
    protected void loadItemsOfflineFromParseInBg(final SimpleCallback<ArrayList<EditableHomeItem>> callback, final ParseObject parseObject, final boolean isAdded) {
        final ArrayList<EditableHomeItem> list = new ArrayList<EditableHomeItem>();
        // The cast runs before the argument check, so parseObject must be a Reminder even when no
        // fetch happens.
        final Reminder entity = (Reminder) parseObject;
        if (getArguments().getString("parseSlideId") == null) {
            callback.onDone(list);
            Log.e("deleteAPPbUG", "Slide ID was null empty list was returned");
        } else {
            ParseApi.getRemindersBySlide(getActivity(), getArguments().getString("parseSlideId"), new SimpleCallback<List<Reminder>>() {
                @Override
                public void onDone(List<Reminder> result) {
                    // isAdded() here is the Fragment method; the isAdded tested below is this
                    // method's boolean parameter.
                    if(!isAdded()) return;
                    if (result != null) {
                        // When the flag is set, the given reminder is appended to the fetched list
                        // before the integrity check, so it is listed and gets an alarm along with
                        // the fetched ones.
                        if (isAdded) {
                            result.add(entity);
                        }
                        Log.e("deleteAPPbUG", "get dir from parse");
                        ArrayList<Reminder> reminderCleanList = ParseApi.verifyRemindersListIntegrity(result);
                        getSlideDetails(reminderCleanList, callback);
                    }
                }
            });
        }
    }

    /**
     * Builds one Item per reminder. Its bundle holds the keys onItemsClicked reads back: title,
     * date, time, note, repeat, objectId and alarmIndex. An alarm is set for each one, using the
     * list index as its id.
     */
    private void getSlideDetails(List<Reminder> result, SimpleCallback<ArrayList<EditableHomeItem>> callback) {
        sendAnalytics("ReminderSlide - Reminder populated");

        ArrayList<EditableHomeItem> list = new ArrayList<>();
        if (result != null) {
            for (int i = 0; i < result.size(); i++) {
                Item item = new Item();
                String textTailor = result.get(i).getTitle();
                // textTailor is the title cut at its first space and is used only in the log line.
                // Because the test is indexOf > 0, a title with no space or with a leading space
                // stays whole; for example "Call mom" logs as "Call".
                if (!TextUtils.isEmpty(textTailor) && (textTailor.indexOf(" ") > 0)) {
                    textTailor = textTailor.substring(0, textTailor.indexOf(" "));
                }
                item.title = result.get(i).getTitle();
                Bundle bundle = new Bundle();
                bundle.putString(PARAM_TITLE, result.get(i).getTitle());
                bundle.putString(PARAM_DATE, result.get(i).getDate());
                bundle.putString(PARAM_TIME, result.get(i).getTime());
                bundle.putString(PARAM_NOTE, result.get(i).getNote());
                bundle.putInt(PARAM_REPEAT, result.get(i).getRepeat());
                bundle.putString("objectId", result.get(i).getObjectId());
                // The list position doubles as the alarm id. The delete path reads it back to
                // cancel this alarm, and it holds only for this load, because a later load can
                // give the same reminder a different index.
                bundle.putInt("alarmIndex", i);
                item.bundle = bundle;
                list.add(item);
                // Date and time are joined as "MM/dd/yyyy hh:mm a.m." for convertDate, and
                // setAlarm arms only times still in the future.
                setAlarm(getActivity(), convertDate(result.get(i).getDate() + " " + result.get(i).getTime()), i);
                Log.e("ziv", "got reminder: " + textTailor + " from server");
            }
            // Cancels alarms for positions the new list no longer covers: if the last load had 5
            // reminders and this one has 3, ids 3 and 4 are cancelled.
            for (int i = result.size(); i < mRemoteAlarmCount; i++) {
                alarmManager.cancel(getPendingIntent(getActivity(), i));
            }
            mRemoteAlarmCount = result.size();
        }
        cachedReminders.clear();
        cachedReminders.addAll(result);
        Log.w("callbackTest", "reminders callback called");
        callback.onDone(list);
    }

    private long convertDate(String date) {
        // The dialog shows "a.m." and "p.m.", so these are turned back into "AM" and "PM" before
        // parsing; for example "07:05 p.m." becomes "07:05 PM". Locale.ROOT makes the AM/PM
        // markers parse in English whatever the device locale.
        String inputString1 = date.replace("p.m.", "PM");
        inputString1 = inputString1.replace("a.m.", "AM");
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm aa", Locale.ROOT);
        Date d1;
        try {
            d1 = format.parse(inputString1);
        } catch (ParseException e) {
            e.printStackTrace();
            // On a parse failure the current time is returned, and setAlarm then skips it because
            // it is not later than the clock when checked.
            d1 = Calendar.getInstance().getTime();
        }
        return d1.getTime();
    }

    public void setAlarm(Context context, Long mili, int Id) {
        sendAnalytics("ReminderSlide - Set Reminder Alaram");
        // Only strictly future times are scheduled, and a past or equal time is skipped without
        // cancelling any alarm already held under this id. Each call sets a single one-shot alarm,
        // and the repeat flag plays no part.
        if (mili.compareTo(System.currentTimeMillis()) > 0) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, mili, getPendingIntent(context, Id));
        }

    }

    /**
     * Request code is the caller's id, and the id also goes into the "Id" extra. With
     * FLAG_UPDATE_CURRENT a second alarm set under the same id replaces the pending broadcast
     * already held for that id, so every load keeps one alarm slot per reminder.
     */
    private PendingIntent getPendingIntent(Context context, int Id) {
        return PendingIntent
                .getBroadcast(context, Id,
                        new Intent(context, OnAlarmReceiver.class).putExtra("Id", Id),
                        PendingIntent.FLAG_UPDATE_CURRENT);

    }

    private void initSlide() {
        // Reads the launch arguments "slide_name", "slide_no" (shown as the subtitle),
        // "parseSlideId" (stored in both mSlideId and mSlideParseId) and "localSlideId".
        mSlideName = (String) getArguments().get("slide_name");
        if (mSlideName == null) {
            mSlideName = getString(R.string.reminder);
        }
        mTitle.setText(R.string.home_title_reminder);
        mSlideNo = (String) getArguments().get("slide_no");
        mSubTitle.setText(mSlideNo);
        setHeaderBackground(R.color.reminder_slide_title_color);
        mSlideId = getArguments().getString("parseSlideId");
        // With the edit toggle starting off, item taps open the edit dialog rather than delete.
        mEditToggleButton.setChecked(false);
        mSlideLocalId = getArguments().getString("localSlideId");
        mSlideParseId = getArguments().getString("parseSlideId");
        mSlideName = getArguments().getString("slide_name");
    }

    @Override
    protected void onAddClicked() {
        // Non-subscribers may hold one reminder. Local slides count verfiedList and remote slides
        // count cachedReminders; at one or more, showWiserPLUSReminderDialog opens instead of the
        // form.
        if (isLocal()) {
            if (NewHomeActivity.verfiedList.size() >= 1 && !tinyDB.getBoolean("is_subscribed", false)) {
                Utils.showWiserPLUSReminderDialog(getActivity());
            } else {
                saveMode = "Create";
                // An empty title and note with a date of 0 tell showAlarmDialog to start at the
                // current date and time.
                showAlarmDialog("", "", 0l, false);
            }
        } else {
            if (cachedReminders.size() >= 1 && !tinyDB.getBoolean("is_subscribed", false)) {
                Utils.showWiserPLUSReminderDialog(getActivity());
            } else {
                saveMode = "Create";
                showAlarmDialog("", "", 0l, false);
            }
        }
        // Runs on every branch, whether the form or the subscription dialog was shown.
        Utils.stopWiserService(getActivity());
    }

    private void showAlarmDialog(String title, String note, long date, boolean repeat) {

        // Each open builds a new Dialog and rebinds all the view fields, so the listeners and
        // SaveReminder/EditReminder always read the views of the dialog currently shown.
        dialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        dialog.setContentView(R.layout.dialog_create_alarm);
        rlCalendar = (RelativeLayout) dialog.findViewById(R.id.rlDate);
        rlTime = (RelativeLayout) dialog.findViewById(R.id.rlTime);
        tvTitle = (BaseTextView) dialog.findViewById(R.id.textView);
        tvTitle.setText(saveMode + " Your Reminder");
        tvDate = (TextView) dialog.findViewById(R.id.tvDate);
        ivMic = (ImageView) dialog.findViewById(R.id.ivMic);
        tvTime = (TextView) dialog.findViewById(R.id.tvTime);
        etTitle = (EditText) dialog.findViewById(R.id.etTitle);
        etNotes = (EditText) dialog.findViewById(R.id.etNotes);
        ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE)).toggleSoftInput(2, 0);
        btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        btnSave = (Button) dialog.findViewById(R.id.btnSave);
        swRepeat = (Switch) dialog.findViewById(R.id.swRepeat);
        flSpeech = (FrameLayout) dialog.findViewById(R.id.flSpeech);
        rpvSpeech = (RecognitionProgressView) dialog.findViewById(R.id.rpvSpeech);

        dialog.findViewById(R.id.llTop).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppUtils.hidekeyPad(getActivity(), dialog.findViewById(R.id.llTop));
                return false;
            }
        });
        // Set up the speech recognizer
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getActivity());
        setSpeechListener();
        long currentDateTimeString = System.currentTimeMillis();
        // These are the same pattern strings that convertDate and onItemsClicked parse, once
        // "a.m." and "p.m." are swapped back.
        SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat timeformat = new SimpleDateFormat("hh:mm aa");

        // A date of 0 means a new reminder, so the form and myCalendar start at now. Otherwise
        // they start at the given instant, so the pickers open on the reminder's own date and
        // time.
        if (date == 0l) {
            dateString = dateformat.format(currentDateTimeString);
            timeString = timeformat.format(currentDateTimeString);
            myCalendar.setTimeInMillis(currentDateTimeString);
        } else {
            dateString = dateformat.format(date);
            timeString = timeformat.format(date);
            myCalendar.setTimeInMillis(date);
        }
        tvDate.setText(dateString);

        // now change 12:10 AM -> 12:10 a.m.
        String timeString1 = timeString.replace("PM", "p.m.");
        timeString1 = timeString1.replace("AM", "a.m.");
        tvTime.setText(timeString1);

        etTitle.setText(title);
        etNotes.setText(note);
        swRepeat.setChecked(repeat);

        // Listeners are attached after the views are filled, and then the dialog is shown.
        setLisenter();
        dialog.show();
    }

    private void setLisenter() {
        swRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hidekeyPad(getActivity(), swRepeat);
            }
        });
        rlCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hidekeyPad(getActivity(), etTitle);
                // The picker opens at myCalendar's date; the date listener field writes the choice
                // back into myCalendar and tvDate.
                new DatePickerDialog(getActivity(), date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        rlTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hidekeyPad(getActivity(), etTitle);
                selectTime();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty title only shows an alert and leaves the dialog open. Otherwise
                // saveMode picks create or edit, and the dialog closes.
                if (etTitle.getText().toString().isEmpty()) {
                    Utils.showAlert(getActivity(), getResources().getString(R.string.add_a_title_reminder), getResources().getColor(R.color.reminder_slide_title_color));
                } else {
                    if (saveMode.equalsIgnoreCase("Create")) {
                        SaveReminder();
                    } else {
                        EditReminder();
                    }
                    dialog.dismiss();
                    AppUtils.showkeyPad(getActivity(), btnSave);
                }
            }
        });
        ivMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mic toggles between the speech panel and the title field. Closing the panel
                // stops listening, and a final result in showResults also closes it.
                if (flSpeech.getVisibility() == View.GONE) {
                    flSpeech.setVisibility(View.VISIBLE);
                    etTitle.setVisibility(View.GONE);
                    speechRecognizer();
                } else {
                    flSpeech.setVisibility(View.GONE);
                    etTitle.setVisibility(View.VISIBLE);
                    speechRecognizer.stopListening();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AppUtils.showkeyPad(getActivity(), btnCancel);
            }
        });
    }

    private void speechRecognizer() {
        // With RECORD_AUDIO granted, recognition starts now and again 50 ms later, posted on
        // rpvSpeech's message queue. Without it, the permission is requested first and the same
        // two starts follow a grant.
        if (((BaseActivity) getActivity()).isPermissionGranted(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            startRecognition();
            rpvSpeech.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startRecognition();
                }
            }, 50);
        } else {
            ((BaseActivity) getActivity()).askCompactPermission(Manifest.permission.RECORD_AUDIO, new PermissionResult() {
                @Override
                public void permissionGranted() {
                    startRecognition();
                    rpvSpeech.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startRecognition();
                        }
                    }, 50);
                }

                @Override
                public void permissionDenied() {

                }

                @Override
                public void permissionForeverDenied() {

                }
            });
        }
    }

    private void startRecognition() {
        // Asks for free-form English dictation. Results come back through the listener set in
        // setSpeechListener, not as an activity result.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getActivity().getPackageName());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en");
        speechRecognizer.startListening(intent);
    }

    /**
     * Shared by the dialog seeding, the date picker and selectTime. Only the date listener writes
     * a picked value back; the time picker updates tvTime alone.
     */
    final Calendar myCalendar = Calendar.getInstance();

    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // The month is zero-based as DatePicker reports it, which matches Calendar.MONTH.
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }

    };

    private void selectTime() {
        // The picker is seeded from myCalendar's 24-hour fields but is shown in 12-hour mode (the
        // false argument).
        int hour = myCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = myCalendar.get(Calendar.MINUTE);

        TimePickerDialog tpd = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Each branch below may set the label, but the final if/else always runs and
                // overwrites it, built after hours above 12 are reduced. For example, 14:05
                // becomes "02:05 p.m.", 9:30 becomes "09:30 a.m.", and 12:07 stays "12:07 p.m.".
                String AM_PM = "";
                if (hourOfDay >= 12) {
                    AM_PM = " p.m.";
                } else {
                    AM_PM = " a.m.";
                }

                if (hourOfDay == 12) {
                    tvTime.setText("12:" + minute + AM_PM);
                }

                if (hourOfDay > 12)
                {
                    hourOfDay = hourOfDay - 12;
                    tvTime.setText(hourOfDay + ":" + minute + AM_PM);
                }

                if (minute < 10)
                {
                    tvTime.setText(hourOfDay + ":0" + minute + AM_PM);
                }

                if (hourOfDay < 10)
                {
                    tvTime.setText("0" + hourOfDay + ":" + minute + AM_PM);
                    if (minute < 10) {
                        tvTime.setText("0" + hourOfDay + ":0" + minute + AM_PM);
                    }
                } else {
                    tvTime.setText(hourOfDay + ":" + minute + AM_PM);
                    if (minute < 10) {
                        tvTime.setText(hourOfDay + ":0" + minute + AM_PM);
                    }
                }

            }
        }, hour, minute, false);
        tpd.setTitle("Select Time");
        tpd.show();
    }


    /**
     * Uses the same MM/dd/yyyy pattern as showAlarmDialog, so SaveReminder and EditReminder store
     * the date in the form convertDate parses.
     */
    private void updateLabel() {
        String myFormat = "MM/dd/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);

        tvDate.setText(sdf.format(myCalendar.getTime()));
    }

    @Override
    public String getParseId() {
        return mSlideParseId;
    }

    @Override
    protected void onSOSCalling() {

    }

    @Override
    protected void onItemsClicked(Bundle bundle) {
        // Reads back the keys getSlideDetails puts in each remote item's bundle; repeat is
        // unboxed, so the bundle must hold it.
        String date, title, time, note;
        int repeat;
        title = (String) bundle.get(PARAM_TITLE);
        note = (String) bundle.get(PARAM_NOTE);
        date = (String) bundle.get(PARAM_DATE);
        time = (String) bundle.get(PARAM_TIME);
        repeat = (int) bundle.get(PARAM_REPEAT);
        reminderId = (String) bundle.get("objectId");
        // Only local items carry an "Id"; the remote bundles built by getSlideDetails have none.
        if (isLocal())
            ID = (int) bundle.get("Id");
        if (mEditToggleButton.isChecked()) {
            // isDeleting blocks a second delete while one is running. A remote delete clears it
            // only when the server returns a non-null result.
            if (!isDeleting) {

                sendAnalytics("ReminderSlide - Delete Reminder");
                if (isLocal()) {
                    // Local rows are deleted by their stored time string together with the slide's
                    // local id; the reminder's alarm goes with it.
                    ReminderSildesDataBase.deleteItem(bundle.getString("time"), mContext, mSlideLocalId);
                    alarmManager.cancel(getPendingIntent(getActivity(), ID));
                    isDeleting = false;
                    reloadItemsFromDb();
                } else {
                    // The alarm is cancelled under the item's list index before the server call,
                    // whatever that call's outcome.
                    alarmManager.cancel(getPendingIntent(getActivity(), bundle.getInt("alarmIndex")));
                    ParseApi.removeReminderFromSlide(reminderId, mSlideId, new SimpleCallback<String>() {
                        @Override
                        public void onDone(String result) {
                            if (result != null) {
                                isDeleting = false;
                                Log.d("remove reminder", "result: " + result);
                            }

                            // Each companion whose invitation status is 0 gets an update push for
                            // this slide; refreshSlide runs without waiting for those pushes.
                            ParseApi.getInvitatioData(new SimpleCallback<ArrayList<Invitation>>() {
                                @Override
                                public void onDone(ArrayList<Invitation> result) {
                                    if (result != null && result.size() > 0) {
                                        for (final Invitation invitation : result) {
                                            if (invitation.getStatus() == 0) {
                                                JSONObject object = ParseApi.createUpdateRequestObject(mSlideParseId, 1, "", getString(R.string.wiser_updated), true);
                                                ParseApi.push(invitation.getCompanionID(), null, object, new SimpleCallback<String>() {
                                                    @Override
                                                    public void onDone(String result) {
                                                        Log.d(TAG, "push sent: " + result + ", to: " + invitation.getCompanionID());
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                            });

                            // Runs after the removal callback whether or not its result was null.
                            refreshSlide();
                        }
                    });
                }
            }
        } else {
            // Uses the same conversion as convertDate: only the time carries "a.m." or "p.m.", and
            // on a parse failure the edit dialog opens at the current time.
            String inputString1 = date + " " + time.replace("p.m.", "PM");
            inputString1 = inputString1.replace("a.m.", "AM");
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm aa", Locale.ROOT);

            Date d1;
            try {
                d1 = format.parse(inputString1);
            } catch (ParseException e) {
                e.printStackTrace();
                d1 = Calendar.getInstance().getTime();
            }
            // "Update" makes the save button call EditReminder, which relies on the ID or
            // reminderId just read from this bundle.
            saveMode = "Update";
            showAlarmDialog(title, note, d1.getTime(), repeat == 1);
            sendAnalytics("ReminderSlideFragment - Update Reminder Clicked");
        }
        Utils.stopWiserService(getActivity());
    }

    @Override
    protected void configureViewItem(RoundedImageWithText view) {
        // Skipped once the fragment is detached. Any failure setting the icon is logged to
        // Crashlytics rather than thrown.
        if (isDetached()) {
            return;
        }
        try {
            view.getImage().setImageResource(R.drawable.ic_reminder);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    protected void listItemsLoaded() {

    }

    @Override
    protected String getToolTipText() {
        // getResources needs an attached fragment, so a detached one returns an empty tip.
        if (isDetached()) {
            return "";
        }
        return getResources().getString(R.string.tool_tip_reminder_slide);
    }

    private void SaveReminder() {
        sendAnalytics("ReminderSlide - Save Reminder");
        // The reminder is built from the text the dialog shows, so date and time are stored in the
        // "MM/dd/yyyy" and "hh:mm a.m." forms that convertDate reads back.
        Reminder item = new Reminder();
        item.setReminderTitle(etTitle.getText().toString());
        item.setDate(tvDate.getText().toString());
        item.setTime(tvTime.getText().toString());
        item.setRepeat(swRepeat.isChecked() ? 1 : 0);
        item.setNote(etNotes.getText().toString());
        // Returns without saving if the fragment has lost its activity; the check runs after the
        // item is built.
        if (getActivity() == null) return;

        if (isLocal()) {
            // A local reminder goes into the slide's local table, and the list is reloaded from
            // it.
            ReminderSildesDataBase.insertItem(item, mSlideLocalId, mContext);
            super.reloadItemsFromDb();
        } else {
            item.setSlideID(mSlideId);
            // A remote reminder is added on the server. Then companions with status 0 invitations
            // get an update push and the slide is refreshed, without waiting for the pushes.
            ParseApi.addReminderToSlide(item, mSlideId, new SimpleCallback<String>() {
                @Override
                public void onDone(String result) {
                    Log.d("adding reminder", "result: " + result);
                    ParseApi.getInvitatioData(new SimpleCallback<ArrayList<Invitation>>() {
                        @Override
                        public void onDone(ArrayList<Invitation> result) {
                            if (result != null && result.size() > 0) {
                                for (final Invitation invitation : result) {
                                    if (invitation.getStatus() == 0) {
                                        JSONObject object = ParseApi.createUpdateRequestObject(mSlideParseId, 1, "", getString(R.string.wiser_updated), true);
                                        ParseApi.push(invitation.getCompanionID(), null, object, new SimpleCallback<String>() {
                                            @Override
                                            public void onDone(String result) {
                                                Log.d(TAG, "push sent: " + result + ", to: " + invitation.getCompanionID());
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    });
                    refreshSlide();
                }
            });
        }

    }

    private void EditReminder() {
        sendAnalytics("ReminderSlide - Update Reminder");
        Reminder item = new Reminder();
        item.setReminderTitle(etTitle.getText().toString());
        item.setDate(tvDate.getText().toString());
        item.setTime(tvTime.getText().toString());
        item.setRepeat(swRepeat.isChecked() ? 1 : 0);
        item.setNote(etNotes.getText().toString());
        // A local edit updates the row whose id onItemsClicked stored in ID, and a remote edit
        // sends reminderId. Either way, onItemsClicked must have run for the same item first.
        if (isLocal()) {
            item.setId(ID);
            ReminderSildesDataBase.updateItem(item, mContext, mSlideLocalId);
            super.reloadItemsFromDb();
        } else {
            item.setReminderId(reminderId);
            item.setSlideID(mSlideId);
            ParseApi.editReminderToSlide(item, new SimpleCallback<String>() {
                @Override
                public void onDone(String result) {
                    Log.d("adding reminder", "result: " + result);
                    ParseApi.getInvitatioData(new SimpleCallback<ArrayList<Invitation>>() {
                        @Override
                        public void onDone(ArrayList<Invitation> result) {
                            if (result != null && result.size() > 0) {
                                for (final Invitation invitation : result) {
                                    if (invitation.getStatus() == 0) {
                                        JSONObject object = ParseApi.createUpdateRequestObject(mSlideParseId, 1, "", getString(R.string.wiser_updated), true);
                                        ParseApi.push(invitation.getCompanionID(), null, object, new SimpleCallback<String>() {
                                            @Override
                                            public void onDone(String result) {
                                                Log.d(TAG, "push sent: " + result + ", to: " + invitation.getCompanionID());
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    });
                    refreshSlide();
                }
            });
        }
    }

    /**
     * Holds the list label and the bundle of reminder fields that getExtra hands back;
     * onItemsClicked reads its keys.
     */
    private class Item implements EditableHomeItem {
        public String title;
        public Bundle bundle;

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public Bundle getExtra() {
            return bundle;
        }
    }
}
