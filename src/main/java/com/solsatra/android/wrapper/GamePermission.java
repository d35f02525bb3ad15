/*
 * Runs a permission dialog flow for a game wrapper. The launching intent supplies a list of
 * Android permission names, the activity asks the system for them, and it closes with a result
 * code that tells the caller whether to go on, exit or open settings. The UI language comes from a
 * saved game setting or the device locale and selects a row of localized string resources. Each
 * grant result is copied into Utils flags and a per-permission denied preference, which later
 * decides whether the system prompt is still offered. The static listPermissionRequire links the
 * calls: showRequestPermission fills it, and later checks and dialogs refilter it against the
 * current grant state.
 */
package com.solsatra.android.wrapper;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.ixlevel.AppKLMF.play.R;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.BaseActivity;

/**
 * Activity whose result code carries the outcome: RESULT_OK to continue, RESULT_CANCELED to exit,
 * RESULT_FIRST_USER after the settings choice. It finishes from the exit, settings and continue
 * buttons and from checkListNeedAllowAgain, but not from the retry button.
 */
public class GamePermission extends BaseActivity {

	/**
	 * Set true only by the settings button of the redirect dialog and reset to false in onCreate;
	 * static so other code can read it after this activity finishes.
	 */
	public static boolean openSetting = false;
	/**
	 * Ungranted permissions that showRequestPermission picked from the intent list with threshold
	 * 0. Later filtering in showRedirectDialog and checkListNeedAllowAgain always starts from this
	 * field, not from their own arguments.
	 */
	public static String listPermissionRequire[];
	/**
	 * Row of TXT_LANGUAGES_SUPPORT used by every dialog; showRequestPermission sets it before any
	 * dialog is built, falling back to 0 (EN).
	 */
	public static int languageIndex = 0;
	/**
	 * Language codes matched against the uppercased saved or device language. Position i must name
	 * the language of row i of TXT_LANGUAGES_SUPPORT, so "SP" at index 4 selects the row of _ES
	 * resources. Both arrays hold 17 entries and must stay parallel.
	 */
	public static String LANGUAGES_SUPPORT[] = { "EN", "FR", "DE", "IT", "SP", "JP", "KR", "BR", "PT", "RU", "PL", "TR",
			"AR", "TH", "VI", "SC", "ES_LATAM" };

	/**
	 * String resource ids, one row per language, with 25 columns in the same order in every row.
	 * The dialogs read these columns: 0 settings, 1 continue, 2 exit, 3 retry, 4 the denied title,
	 * 11 exit message, 12-16 deny texts, 17 continue message, 18-22 explain texts, 23 allow
	 * message, 24 back-key toast. The deny and explain groups each follow the order phone,
	 * storage, location, SMS, contacts.
	 */
	public static int TXT_LANGUAGES_SUPPORT[][] = {
			{ R.string.GP_SETTING_EN, R.string.GP_CONTINUE_EN, R.string.GP_EXIT_EN, R.string.GP_RETRY_EN,
					R.string.GP_DENIED_EN, R.string.GP_DESCRIPTION_DENY_EN, R.string.GP_PHONE_EN,
					R.string.GP_STORAGE_EN, R.string.GP_LOCATION_EN, R.string.GP_SMS_EN, R.string.GP_CONTACTS_EN,
					R.string.GP_DESCRIPTION_EXIT_EN, R.string.GP_DENY_PHONE_EN, R.string.GP_DENY_STORAGE_EN,
					R.string.GP_DENY_LOCATION_EN, R.string.GP_DENY_SMS_EN, R.string.GP_DENY_CONTACTS_EN,
					R.string.GP_DESCRIPTION_CONTINUE_EN, R.string.GP_EXPLAIN_PHONE_EN, R.string.GP_EXPLAIN_STORAGE_EN,
					R.string.GP_EXPLAIN_LOCATION_EN, R.string.GP_EXPLAIN_SMS_EN, R.string.GP_EXPLAIN_CONTACTS_EN,
					R.string.GP_DESCRIPTION_ALLOW_EN, R.string.GP_CANNOT_GO_BACK_EN },
			{ R.string.GP_SETTING_FR, R.string.GP_CONTINUE_FR, R.string.GP_EXIT_FR, R.string.GP_RETRY_FR,
					R.string.GP_DENIED_FR, R.string.GP_DESCRIPTION_DENY_FR, R.string.GP_PHONE_FR,
					R.string.GP_STORAGE_FR, R.string.GP_LOCATION_FR, R.string.GP_SMS_FR, R.string.GP_CONTACTS_FR,
					R.string.GP_DESCRIPTION_EXIT_FR, R.string.GP_DENY_PHONE_FR, R.string.GP_DENY_STORAGE_FR,
					R.string.GP_DENY_LOCATION_FR, R.string.GP_DENY_SMS_FR, R.string.GP_DENY_CONTACTS_FR,
					R.string.GP_DESCRIPTION_CONTINUE_FR, R.string.GP_EXPLAIN_PHONE_FR, R.string.GP_EXPLAIN_STORAGE_FR,
					R.string.GP_EXPLAIN_LOCATION_FR, R.string.GP_EXPLAIN_SMS_FR, R.string.GP_EXPLAIN_CONTACTS_FR,
					R.string.GP_DESCRIPTION_ALLOW_FR, R.string.GP_CANNOT_GO_BACK_FR },
			{ R.string.GP_SETTING_DE, R.string.GP_CONTINUE_DE, R.string.GP_EXIT_DE, R.string.GP_RETRY_DE,
					R.string.GP_DENIED_DE, R.string.GP_DESCRIPTION_DENY_DE, R.string.GP_PHONE_DE,
					R.string.GP_STORAGE_DE, R.string.GP_LOCATION_DE, R.string.GP_SMS_DE, R.string.GP_CONTACTS_DE,
					R.string.GP_DESCRIPTION_EXIT_DE, R.string.GP_DENY_PHONE_DE, R.string.GP_DENY_STORAGE_DE,
					R.string.GP_DENY_LOCATION_DE, R.string.GP_DENY_SMS_DE, R.string.GP_DENY_CONTACTS_DE,
					R.string.GP_DESCRIPTION_CONTINUE_DE, R.string.GP_EXPLAIN_PHONE_DE, R.string.GP_EXPLAIN_STORAGE_DE,
					R.string.GP_EXPLAIN_LOCATION_DE, R.string.GP_EXPLAIN_SMS_DE, R.string.GP_EXPLAIN_CONTACTS_DE,
					R.string.GP_DESCRIPTION_ALLOW_DE, R.string.GP_CANNOT_GO_BACK_DE },
			{ R.string.GP_SETTING_IT, R.string.GP_CONTINUE_IT, R.string.GP_EXIT_IT, R.string.GP_RETRY_IT,
					R.string.GP_DENIED_IT, R.string.GP_DESCRIPTION_DENY_IT, R.string.GP_PHONE_IT,
					R.string.GP_STORAGE_IT, R.string.GP_LOCATION_IT, R.string.GP_SMS_IT, R.string.GP_CONTACTS_IT,
					R.string.GP_DESCRIPTION_EXIT_IT, R.string.GP_DENY_PHONE_IT, R.string.GP_DENY_STORAGE_IT,
					R.string.GP_DENY_LOCATION_IT, R.string.GP_DENY_SMS_IT, R.string.GP_DENY_CONTACTS_IT,
					R.string.GP_DESCRIPTION_CONTINUE_IT, R.string.GP_EXPLAIN_PHONE_IT, R.string.GP_EXPLAIN_STORAGE_IT,
					R.string.GP_EXPLAIN_LOCATION_IT, R.string.GP_EXPLAIN_SMS_IT, R.string.GP_EXPLAIN_CONTACTS_IT,
					R.string.GP_DESCRIPTION_ALLOW_IT, R.string.GP_CANNOT_GO_BACK_IT },
			{ R.string.GP_SETTING_ES, R.string.GP_CONTINUE_ES, R.string.GP_EXIT_ES, R.string.GP_RETRY_ES,
					R.string.GP_DENIED_ES, R.string.GP_DESCRIPTION_DENY_ES, R.string.GP_PHONE_ES,
					R.string.GP_STORAGE_ES, R.string.GP_LOCATION_ES, R.string.GP_SMS_ES, R.string.GP_CONTACTS_ES,
					R.string.GP_DESCRIPTION_EXIT_ES, R.string.GP_DENY_PHONE_ES, R.string.GP_DENY_STORAGE_ES,
					R.string.GP_DENY_LOCATION_ES, R.string.GP_DENY_SMS_ES, R.string.GP_DENY_CONTACTS_ES,
					R.string.GP_DESCRIPTION_CONTINUE_ES, R.string.GP_EXPLAIN_PHONE_ES, R.string.GP_EXPLAIN_STORAGE_ES,
					R.string.GP_EXPLAIN_LOCATION_ES, R.string.GP_EXPLAIN_SMS_ES, R.string.GP_EXPLAIN_CONTACTS_ES,
					R.string.GP_DESCRIPTION_ALLOW_ES, R.string.GP_CANNOT_GO_BACK_ES },
			{ R.string.GP_SETTING_JP, R.string.GP_CONTINUE_JP, R.string.GP_EXIT_JP, R.string.GP_RETRY_JP,
					R.string.GP_DENIED_JP, R.string.GP_DESCRIPTION_DENY_JP, R.string.GP_PHONE_JP,
					R.string.GP_STORAGE_JP, R.string.GP_LOCATION_JP, R.string.GP_SMS_JP, R.string.GP_CONTACTS_JP,
					R.string.GP_DESCRIPTION_EXIT_JP, R.string.GP_DENY_PHONE_JP, R.string.GP_DENY_STORAGE_JP,
					R.string.GP_DENY_LOCATION_JP, R.string.GP_DENY_SMS_JP, R.string.GP_DENY_CONTACTS_JP,
					R.string.GP_DESCRIPTION_CONTINUE_JP, R.string.GP_EXPLAIN_PHONE_JP, R.string.GP_EXPLAIN_STORAGE_JP,
					R.string.GP_EXPLAIN_LOCATION_JP, R.string.GP_EXPLAIN_SMS_JP, R.string.GP_EXPLAIN_CONTACTS_JP,
					R.string.GP_DESCRIPTION_ALLOW_JP, R.string.GP_CANNOT_GO_BACK_JP },
			{ R.string.GP_SETTING_KR, R.string.GP_CONTINUE_KR, R.string.GP_EXIT_KR, R.string.GP_RETRY_KR,
					R.string.GP_DENIED_KR, R.string.GP_DESCRIPTION_DENY_KR, R.string.GP_PHONE_KR,
					R.string.GP_STORAGE_KR, R.string.GP_LOCATION_KR, R.string.GP_SMS_KR, R.string.GP_CONTACTS_KR,
					R.string.GP_DESCRIPTION_EXIT_KR, R.string.GP_DENY_PHONE_KR, R.string.GP_DENY_STORAGE_KR,
					R.string.GP_DENY_LOCATION_KR, R.string.GP_DENY_SMS_KR, R.string.GP_DENY_CONTACTS_KR,
					R.string.GP_DESCRIPTION_CONTINUE_KR, R.string.GP_EXPLAIN_PHONE_KR, R.string.GP_EXPLAIN_STORAGE_KR,
					R.string.GP_EXPLAIN_LOCATION_KR, R.string.GP_EXPLAIN_SMS_KR, R.string.GP_EXPLAIN_CONTACTS_KR,
					R.string.GP_DESCRIPTION_ALLOW_KR, R.string.GP_CANNOT_GO_BACK_KR },
			{ R.string.GP_SETTING_BR, R.string.GP_CONTINUE_BR, R.string.GP_EXIT_BR, R.string.GP_RETRY_BR,
					R.string.GP_DENIED_BR, R.string.GP_DESCRIPTION_DENY_BR, R.string.GP_PHONE_BR,
					R.string.GP_STORAGE_BR, R.string.GP_LOCATION_BR, R.string.GP_SMS_BR, R.string.GP_CONTACTS_BR,
					R.string.GP_DESCRIPTION_EXIT_BR, R.string.GP_DENY_PHONE_BR, R.string.GP_DENY_STORAGE_BR,
					R.string.GP_DENY_LOCATION_BR, R.string.GP_DENY_SMS_BR, R.string.GP_DENY_CONTACTS_BR,
					R.string.GP_DESCRIPTION_CONTINUE_BR, R.string.GP_EXPLAIN_PHONE_BR, R.string.GP_EXPLAIN_STORAGE_BR,
					R.string.GP_EXPLAIN_LOCATION_BR, R.string.GP_EXPLAIN_SMS_BR, R.string.GP_EXPLAIN_CONTACTS_BR,
					R.string.GP_DESCRIPTION_ALLOW_BR, R.string.GP_CANNOT_GO_BACK_BR },
			{ R.string.GP_SETTING_PT, R.string.GP_CONTINUE_PT, R.string.GP_EXIT_PT, R.string.GP_RETRY_PT,
					R.string.GP_DENIED_PT, R.string.GP_DESCRIPTION_DENY_PT, R.string.GP_PHONE_PT,
					R.string.GP_STORAGE_PT, R.string.GP_LOCATION_PT, R.string.GP_SMS_PT, R.string.GP_CONTACTS_PT,
					R.string.GP_DESCRIPTION_EXIT_PT, R.string.GP_DENY_PHONE_PT, R.string.GP_DENY_STORAGE_PT,
					R.string.GP_DENY_LOCATION_PT, R.string.GP_DENY_SMS_PT, R.string.GP_DENY_CONTACTS_PT,
					R.string.GP_DESCRIPTION_CONTINUE_PT, R.string.GP_EXPLAIN_PHONE_PT, R.string.GP_EXPLAIN_STORAGE_PT,
					R.string.GP_EXPLAIN_LOCATION_PT, R.string.GP_EXPLAIN_SMS_PT, R.string.GP_EXPLAIN_CONTACTS_PT,
					R.string.GP_DESCRIPTION_ALLOW_PT, R.string.GP_CANNOT_GO_BACK_PT },
			{ R.string.GP_SETTING_RU, R.string.GP_CONTINUE_RU, R.string.GP_EXIT_RU, R.string.GP_RETRY_RU,
					R.string.GP_DENIED_RU, R.string.GP_DESCRIPTION_DENY_RU, R.string.GP_PHONE_RU,
					R.string.GP_STORAGE_RU, R.string.GP_LOCATION_RU, R.string.GP_SMS_RU, R.string.GP_CONTACTS_RU,
					R.string.GP_DESCRIPTION_EXIT_RU, R.string.GP_DENY_PHONE_RU, R.string.GP_DENY_STORAGE_RU,
					R.string.GP_DENY_LOCATION_RU, R.string.GP_DENY_SMS_RU, R.string.GP_DENY_CONTACTS_RU,
					R.string.GP_DESCRIPTION_CONTINUE_RU, R.string.GP_EXPLAIN_PHONE_RU, R.string.GP_EXPLAIN_STORAGE_RU,
					R.string.GP_EXPLAIN_LOCATION_RU, R.string.GP_EXPLAIN_SMS_RU, R.string.GP_EXPLAIN_CONTACTS_RU,
					R.string.GP_DESCRIPTION_ALLOW_RU, R.string.GP_CANNOT_GO_BACK_RU },
			{ R.string.GP_SETTING_PL, R.string.GP_CONTINUE_PL, R.string.GP_EXIT_PL, R.string.GP_RETRY_PL,
					R.string.GP_DENIED_PL, R.string.GP_DESCRIPTION_DENY_PL, R.string.GP_PHONE_PL,
					R.string.GP_STORAGE_PL, R.string.GP_LOCATION_PL, R.string.GP_SMS_PL, R.string.GP_CONTACTS_PL,
					R.string.GP_DESCRIPTION_EXIT_PL, R.string.GP_DENY_PHONE_PL, R.string.GP_DENY_STORAGE_PL,
					R.string.GP_DENY_LOCATION_PL, R.string.GP_DENY_SMS_PL, R.string.GP_DENY_CONTACTS_PL,
					R.string.GP_DESCRIPTION_CONTINUE_PL, R.string.GP_EXPLAIN_PHONE_PL, R.string.GP_EXPLAIN_STORAGE_PL,
					R.string.GP_EXPLAIN_LOCATION_PL, R.string.GP_EXPLAIN_SMS_PL, R.string.GP_EXPLAIN_CONTACTS_PL,
					R.string.GP_DESCRIPTION_ALLOW_PL, R.string.GP_CANNOT_GO_BACK_PL },
			{ R.string.GP_SETTING_TR, R.string.GP_CONTINUE_TR, R.string.GP_EXIT_TR, R.string.GP_RETRY_TR,
					R.string.GP_DENIED_TR, R.string.GP_DESCRIPTION_DENY_TR, R.string.GP_PHONE_TR,
					R.string.GP_STORAGE_TR, R.string.GP_LOCATION_TR, R.string.GP_SMS_TR, R.string.GP_CONTACTS_TR,
					R.string.GP_DESCRIPTION_EXIT_TR, R.string.GP_DENY_PHONE_TR, R.string.GP_DENY_STORAGE_TR,
					R.string.GP_DENY_LOCATION_TR, R.string.GP_DENY_SMS_TR, R.string.GP_DENY_CONTACTS_TR,
					R.string.GP_DESCRIPTION_CONTINUE_TR, R.string.GP_EXPLAIN_PHONE_TR, R.string.GP_EXPLAIN_STORAGE_TR,
					R.string.GP_EXPLAIN_LOCATION_TR, R.string.GP_EXPLAIN_SMS_TR, R.string.GP_EXPLAIN_CONTACTS_TR,
					R.string.GP_DESCRIPTION_ALLOW_TR, R.string.GP_CANNOT_GO_BACK_TR },
			{ R.string.GP_SETTING_AR, R.string.GP_CONTINUE_AR, R.string.GP_EXIT_AR, R.string.GP_RETRY_AR,
					R.string.GP_DENIED_AR, R.string.GP_DESCRIPTION_DENY_AR, R.string.GP_PHONE_AR,
					R.string.GP_STORAGE_AR, R.string.GP_LOCATION_AR, R.string.GP_SMS_AR, R.string.GP_CONTACTS_AR,
					R.string.GP_DESCRIPTION_EXIT_AR, R.string.GP_DENY_PHONE_AR, R.string.GP_DENY_STORAGE_AR,
					R.string.GP_DENY_LOCATION_AR, R.string.GP_DENY_SMS_AR, R.string.GP_DENY_CONTACTS_AR,
					R.string.GP_DESCRIPTION_CONTINUE_AR, R.string.GP_EXPLAIN_PHONE_AR, R.string.GP_EXPLAIN_STORAGE_AR,
					R.string.GP_EXPLAIN_LOCATION_AR, R.string.GP_EXPLAIN_SMS_AR, R.string.GP_EXPLAIN_CONTACTS_AR,
					R.string.GP_DESCRIPTION_ALLOW_AR, R.string.GP_CANNOT_GO_BACK_AR },
			{ R.string.GP_SETTING_TH, R.string.GP_CONTINUE_TH, R.string.GP_EXIT_TH, R.string.GP_RETRY_TH,
					R.string.GP_DENIED_TH, R.string.GP_DESCRIPTION_DENY_TH, R.string.GP_PHONE_TH,
					R.string.GP_STORAGE_TH, R.string.GP_LOCATION_TH, R.string.GP_SMS_TH, R.string.GP_CONTACTS_TH,
					R.string.GP_DESCRIPTION_EXIT_TH, R.string.GP_DENY_PHONE_TH, R.string.GP_DENY_STORAGE_TH,
					R.string.GP_DENY_LOCATION_TH, R.string.GP_DENY_SMS_TH, R.string.GP_DENY_CONTACTS_TH,
					R.string.GP_DESCRIPTION_CONTINUE_TH, R.string.GP_EXPLAIN_PHONE_TH, R.string.GP_EXPLAIN_STORAGE_TH,
					R.string.GP_EXPLAIN_LOCATION_TH, R.string.GP_EXPLAIN_SMS_TH, R.string.GP_EXPLAIN_CONTACTS_TH,
					R.string.GP_DESCRIPTION_ALLOW_TH, R.string.GP_CANNOT_GO_BACK_TH },
			{ R.string.GP_SETTING_VI, R.string.GP_CONTINUE_VI, R.string.GP_EXIT_VI, R.string.GP_RETRY_VI,
					R.string.GP_DENIED_VI, R.string.GP_DESCRIPTION_DENY_VI, R.string.GP_PHONE_VI,
					R.string.GP_STORAGE_VI, R.string.GP_LOCATION_VI, R.string.GP_SMS_VI, R.string.GP_CONTACTS_VI,
					R.string.GP_DESCRIPTION_EXIT_VI, R.string.GP_DENY_PHONE_VI, R.string.GP_DENY_STORAGE_VI,
					R.string.GP_DENY_LOCATION_VI, R.string.GP_DENY_SMS_VI, R.string.GP_DENY_CONTACTS_VI,
					R.string.GP_DESCRIPTION_CONTINUE_VI, R.string.GP_EXPLAIN_PHONE_VI, R.string.GP_EXPLAIN_STORAGE_VI,
					R.string.GP_EXPLAIN_LOCATION_VI, R.string.GP_EXPLAIN_SMS_VI, R.string.GP_EXPLAIN_CONTACTS_VI,
					R.string.GP_DESCRIPTION_ALLOW_VI, R.string.GP_CANNOT_GO_BACK_VI },
			{ R.string.GP_SETTING_SC, R.string.GP_CONTINUE_SC, R.string.GP_EXIT_SC, R.string.GP_RETRY_SC,
					R.string.GP_DENIED_SC, R.string.GP_DESCRIPTION_DENY_SC, R.string.GP_PHONE_SC,
					R.string.GP_STORAGE_SC, R.string.GP_LOCATION_SC, R.string.GP_SMS_SC, R.string.GP_CONTACTS_SC,
					R.string.GP_DESCRIPTION_EXIT_SC, R.string.GP_DENY_PHONE_SC, R.string.GP_DENY_STORAGE_SC,
					R.string.GP_DENY_LOCATION_SC, R.string.GP_DENY_SMS_SC, R.string.GP_DENY_CONTACTS_SC,
					R.string.GP_DESCRIPTION_CONTINUE_SC, R.string.GP_EXPLAIN_PHONE_SC, R.string.GP_EXPLAIN_STORAGE_SC,
					R.string.GP_EXPLAIN_LOCATION_SC, R.string.GP_EXPLAIN_SMS_SC, R.string.GP_EXPLAIN_CONTACTS_SC,
					R.string.GP_DESCRIPTION_ALLOW_SC, R.string.GP_CANNOT_GO_BACK_SC },
			{ R.string.GP_SETTING_ES_LATAM, R.string.GP_CONTINUE_ES_LATAM, R.string.GP_EXIT_ES_LATAM,
					R.string.GP_RETRY_ES_LATAM, R.string.GP_DENIED_ES_LATAM, R.string.GP_DESCRIPTION_DENY_ES_LATAM,
					R.string.GP_PHONE_ES_LATAM, R.string.GP_STORAGE_ES_LATAM, R.string.GP_LOCATION_ES_LATAM,
					R.string.GP_SMS_ES_LATAM, R.string.GP_CONTACTS_ES_LATAM, R.string.GP_DESCRIPTION_EXIT_ES_LATAM,
					R.string.GP_DENY_PHONE_ES_LATAM, R.string.GP_DENY_STORAGE_ES_LATAM,
					R.string.GP_DENY_LOCATION_ES_LATAM, R.string.GP_DENY_SMS_ES_LATAM,
					R.string.GP_DENY_CONTACTS_ES_LATAM, R.string.GP_DESCRIPTION_CONTINUE_ES_LATAM,
					R.string.GP_EXPLAIN_PHONE_ES_LATAM, R.string.GP_EXPLAIN_STORAGE_ES_LATAM,
					R.string.GP_EXPLAIN_LOCATION_ES_LATAM, R.string.GP_EXPLAIN_SMS_ES_LATAM,
					R.string.GP_EXPLAIN_CONTACTS_ES_LATAM, R.string.GP_DESCRIPTION_ALLOW_ES_LATAM,
					R.string.GP_CANNOT_GO_BACK_ES_LATAM } };

	public static boolean forceExit = false;

	/**
	 * When Config.Start is false, relaunches the package's Start activity in a new, cleared task,
	 * marks it with the StartFromOutMem extra, and closes this one. Otherwise it runs the
	 * permission flow on the intent's "permission" string array.
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		if (!Config.Start) {
			Intent i = new Intent();
			i.putExtra("StartFromOutMem", "Yes");
			i.setClassName(getPackageName(), getPackageName() + ".Start");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
			finish();
			onDestroy();

		} else {
			// The launching intent must carry extras, since getExtras() is dereferenced directly.
			// A missing "permission" key yields null, which showRequestPermission ignores, leaving
			// the activity open with no dialog.
			String listPermission[] = getIntent().getExtras().getStringArray("permission");
			showRequestPermission(listPermission);
			// Reset after the flow has started; the dialogs show asynchronously, so a later
			// settings click still sets it to true.
			openSetting = false;
		}
	}

	/**
	 * Picks the language row, stores the ungranted permissions whose required level in Utils is
	 * above 0, and then either shows the redirect dialog or asks the system. It redirects only
	 * when such permissions exist and at least one of them was denied before and has no rationale.
	 * Otherwise it requests the full incoming list, so the result callback runs even when nothing
	 * is missing.
	 */
	public void showRequestPermission(String listPermission[]) {
		if (listPermission == null)
			return;
		String language = "EN";
		try {
			String gamelanguage = Utils.getPreferenceString("save_game_language", "", getPackageName());
			// A saved game language wins; only a null or empty saved value falls back to the
			// device language.
			if (gamelanguage == null || gamelanguage.equals("")) {
				language = Utils.getDeviceLanguage().toUpperCase();
				// Device codes that differ from LANGUAGES_SUPPORT are renamed: KO to KR, JA to JP,
				// ZH to SC, ES to SP. Example: a device reporting "zh" becomes "ZH", then "SC",
				// which is index 15.
				if (language.equals("KO")) {
					language = "KR";
				}
				if (language.equals("JA")) {
					language = "JP";
				}
				if (language.equals("ZH")) {
					language = "SC";
				}
				if (language.equals("ES")) {
					language = "SP";
				}
			} else {
				// The saved value is only uppercased, so it must already be one of the
				// LANGUAGES_SUPPORT codes; "es_latam", for example, becomes "ES_LATAM" at index
				// 16.
				language = gamelanguage.toUpperCase();
			}
		} catch (Exception e) {
			// Any failure reading the preference or the device language falls back to English.
			language = "EN";
		}

		languageIndex = -1;
		for (int i = 0; i < LANGUAGES_SUPPORT.length; i++) {
			if (language.equals(LANGUAGES_SUPPORT[i])) {
				languageIndex = i;
				break;
			}
		}
		// Unknown codes, such as a device reporting "NL", use row 0 (EN) so the table lookups stay
		// in range.
		if (languageIndex == -1) {
			languageIndex = 0;
		}
		listPermissionRequire = null;
		listPermissionRequire = getListPermissionRealRequire(listPermission, 0);
		// Null means nothing with a level above 0 is missing. In that case the system is still
		// asked, and checkListNeedAllowAgain then finishes with RESULT_OK.
		if (listPermissionRequire != null && !canRequestForcePermissionContinue(listPermissionRequire)) {
			showRedirectDialog(listPermissionRequire);
		} else {
			// The answer arrives in onRequestPermissionsResult with request code 0.
			requestPermissions(listPermission, 0);
		}
	}

	/**
	 * Returns false as soon as one permission has a stored denied flag and the system reports no
	 * rationale for it; the code treats that combination as blocked. A permission never denied, or
	 * one that still has a rationale, does not block, and an empty list gives true. Example:
	 * storage denied once with the rationale true passes, but once the system stops offering a
	 * rationale for it the method returns false.
	 */
	public boolean canRequestForcePermissionContinue(String[] list) {
		boolean can = true;
		for (int i = 0; i < list.length; i++) {
			// Reads the flag that onRequestPermissionsResult writes under the same key and
			// permission name. It defaults to false, so a permission never answered counts as not
			// denied.
			boolean haveDenied = Utils.getPreferenceBoolean("game_permission_denied", false, list[i]);
			if (shouldShowRequestPermissionRationale(list[i]) || !haveDenied) {
				continue;
			} else {
				can = false;
				break;
			}
		}
		return can;
	}

	/**
	 * Shows a dialog that the user cannot dismiss by touch or back key. If any ungranted
	 * permission in listPermissionRequire has a level above 1, the only choice is Exit with
	 * RESULT_CANCELED. Otherwise the message lists a deny text for each permission in the argument
	 * and offers Settings or Continue.
	 */
	public void showRedirectDialog(String[] listPermission) {
		String strExplain = "";
		// Uses the static field with threshold 1 rather than the argument, so the exit branch
		// depends on every required permission still missing, not only on those passed in.
		String[] listNeedAllow = getListPermissionRealRequire(listPermissionRequire, 1);
		final String strCannotGoBack = getString(TXT_LANGUAGES_SUPPORT[languageIndex][24]);
		if (listNeedAllow != null) {
			strExplain += getString(TXT_LANGUAGES_SUPPORT[languageIndex][11]);
			AlertDialog dialogBox = new AlertDialog.Builder(GamePermission.this)
					.setPositiveButton(getString(TXT_LANGUAGES_SUPPORT[languageIndex][2]),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// The exit choice reaches the caller that started this
									// activity for a result as RESULT_CANCELED.
									setResult(RESULT_CANCELED);
									finish();
								}
							}).setIcon(getDrawable(R.drawable.icon))
					.setTitle(getString(TXT_LANGUAGES_SUPPORT[languageIndex][4])).setMessage(strExplain).create();
			// Together with the key listener, this leaves the button as the only way to close the
			// dialog.
			dialogBox.setCancelable(false);
			dialogBox.setCanceledOnTouchOutside(false);
			dialogBox.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						Toast mToast = Toast.makeText(getApplicationContext(), strCannotGoBack, Toast.LENGTH_SHORT);
						mToast.show();
					}
					// Returns true for every key, not just back, so the dialog consumes all key
					// events; the back key additionally shows the localized toast.
					return true;
				}
			});
			dialogBox.show();
		} else {
			// Unknown permission names add no text but still add the blank-line separator, as
			// every entry does.
			for (int i = 0; i < listPermission.length; i++) {
				if (listPermission[i].equals(Manifest.permission.READ_PHONE_STATE)) {
					strExplain += getString(TXT_LANGUAGES_SUPPORT[languageIndex][12]);
				}
				if (listPermission[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					strExplain += getString(TXT_LANGUAGES_SUPPORT[languageIndex][13]);
				}
				if (listPermission[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
					strExplain += getString(TXT_LANGUAGES_SUPPORT[languageIndex][14]);
				}
				if (listPermission[i].equals(Manifest.permission.SEND_SMS)) {
					strExplain += getString(TXT_LANGUAGES_SUPPORT[languageIndex][15]);
				}
				if (listPermission[i].equals(Manifest.permission.GET_ACCOUNTS)) {
					strExplain += getString(TXT_LANGUAGES_SUPPORT[languageIndex][16]);
				}
				strExplain += "\n\n";
			}
			// The continue message from column 17 follows the per-permission texts.
			strExplain += getString(TXT_LANGUAGES_SUPPORT[languageIndex][17]);

			AlertDialog dialogBox = new AlertDialog.Builder(GamePermission.this)
					.setNegativeButton(getString(TXT_LANGUAGES_SUPPORT[languageIndex][0]),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Set before finishing, so the static flag is already true
									// when the caller handles RESULT_FIRST_USER.
									openSetting = true;
									setResult(RESULT_FIRST_USER);
									finish();
								}
							})
					.setPositiveButton(getString(TXT_LANGUAGES_SUPPORT[languageIndex][1]),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Reached only when no missing permission in
									// listPermissionRequire has a level above 1, so the caller
									// goes on without the denied ones.
									setResult(RESULT_OK);
									finish();
								}
							}).setIcon(getDrawable(R.drawable.icon))
					.setTitle(getString(TXT_LANGUAGES_SUPPORT[languageIndex][4])).setMessage(strExplain).create();
			dialogBox.setCancelable(false);
			dialogBox.setCanceledOnTouchOutside(false);
			dialogBox.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						Toast mToast = Toast.makeText(getApplicationContext(), strCannotGoBack, Toast.LENGTH_SHORT);
						mToast.show();
					}
					return true;
				}
			});
			dialogBox.show();
		}
	}

	/**
	 * Explains each still-missing permission with the explain texts from columns 18-22, ends with
	 * the allow message, and offers only Retry. Retry asks the system again for the same list, so
	 * the result comes back through onRequestPermissionsResult and checkListNeedAllowAgain. The
	 * cycle repeats until all are granted or one becomes blocked.
	 */
	public void showExplainDialog(final String listPermission[]) {
		String strExplain = "";
		for (int i = 0; i < listPermission.length; i++) {
			if (listPermission[i].equals(Manifest.permission.READ_PHONE_STATE)) {
				strExplain += getString(TXT_LANGUAGES_SUPPORT[languageIndex][18]);
			}
			if (listPermission[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				strExplain += getString(TXT_LANGUAGES_SUPPORT[languageIndex][19]);
			}
			if (listPermission[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
				strExplain += getString(TXT_LANGUAGES_SUPPORT[languageIndex][20]);
			}
			if (listPermission[i].equals(Manifest.permission.SEND_SMS)) {
				strExplain += getString(TXT_LANGUAGES_SUPPORT[languageIndex][21]);
			}
			if (listPermission[i].equals(Manifest.permission.GET_ACCOUNTS)) {
				strExplain += getString(TXT_LANGUAGES_SUPPORT[languageIndex][22]);
			}
			strExplain += "\n\n";
		}
		strExplain += getString(TXT_LANGUAGES_SUPPORT[languageIndex][23]);
		final String strCannotGoBack = getString(TXT_LANGUAGES_SUPPORT[languageIndex][24]);
		AlertDialog dialogBox = new AlertDialog.Builder(GamePermission.this)
				.setPositiveButton(getString(TXT_LANGUAGES_SUPPORT[languageIndex][3]),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The dialog closes on the click, and the activity stays open
								// waiting for the permission result.
								requestPermissions(listPermission, 0);
							}
						}).setIcon(getDrawable(R.drawable.icon))
				.setTitle(getString(TXT_LANGUAGES_SUPPORT[languageIndex][4])).setMessage(strExplain).create();
		dialogBox.setCancelable(false);
		dialogBox.setCanceledOnTouchOutside(false);
		dialogBox.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					Toast mToast = Toast.makeText(getApplicationContext(), strCannotGoBack, Toast.LENGTH_SHORT);
					mToast.show();
				}
				return true;
			}
		});
		dialogBox.show();
	}

	/**
	 * Runs after each permission result and refilters listPermissionRequire by the current grant
	 * state with threshold 0. If nothing is left, it finishes with RESULT_OK. Otherwise it shows
	 * the retry dialog when every remaining permission can still be prompted, or the redirect
	 * dialog when one is blocked.
	 */
	public void checkListNeedAllowAgain() {
		String[] listNeedAllow = getListPermissionRealRequire(listPermissionRequire, 0);
		if (listNeedAllow != null) {
			if (canRequestForcePermissionContinue(listNeedAllow)) {
				showExplainDialog(listNeedAllow);
			} else {
				showRedirectDialog(listNeedAllow);
			}
		} else {
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Copies each result for the five known permissions into its Utils flag and stores the denied
	 * preference, then decides the next step. Permissions outside those five are ignored. Empty
	 * arrays, which the system passes when the request is interrupted, skip straight to the check.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		for (int i = 0; i < permissions.length; i++) {
			String message = "Permission: " + permissions[i] + " is "
					+ (grantResults[i] == PackageManager.PERMISSION_GRANTED ? "ALLOWED" : "DENIED");
		}
		// Indexes grantResults with the same i, relying on the system giving both arrays in
		// matching order and length.
		for (int i = 0; i < permissions.length; i++) {
			if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
					Utils.hasPermisionPhone = true;
				else
					Utils.hasPermisionPhone = false;
				// The stored value is the inverse of the grant, so a later grant clears the denied
				// flag that canRequestForcePermissionContinue reads.
				Utils.setPreference("game_permission_denied", !Utils.hasPermisionPhone, permissions[i]);
			}
			if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
					Utils.hasPermisionStorage = true;
				else
					Utils.hasPermisionStorage = false;
				Utils.setPreference("game_permission_denied", !Utils.hasPermisionStorage, permissions[i]);
			}
			if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
					Utils.hasPermisionLocation = true;
				else
					Utils.hasPermisionLocation = false;
				Utils.setPreference("game_permission_denied", !Utils.hasPermisionLocation, permissions[i]);
			}
			if (permissions[i].equals(Manifest.permission.SEND_SMS)) {
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
					Utils.hasPermisionSMS = true;
				else
					Utils.hasPermisionSMS = false;
				Utils.setPreference("game_permission_denied", !Utils.hasPermisionSMS, permissions[i]);
			}
			if (permissions[i].equals(Manifest.permission.GET_ACCOUNTS)) {
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
					Utils.hasPermisionAccount = true;
				else
					Utils.hasPermisionAccount = false;
				Utils.setPreference("game_permission_denied", !Utils.hasPermisionAccount, permissions[i]);
			}
		}
		checkListNeedAllowAgain();
	}

	/**
	 * Returns the entries of listNeedCheck that are not granted and whose
	 * Utils.STATUS_REQUIRE_HAVE_* level is above value, in input order; unknown names are dropped
	 * and duplicates kept. It returns null, never an empty array, when none qualify or the input
	 * is null, which is what the callers test for. Example: with storage missing at level 1 and
	 * phone missing at level 2, value 0 returns both and value 1 returns only phone.
	 */
	public String[] getListPermissionRealRequire(String[] listNeedCheck, int value) {
		String arrayPermission[] = null;
		List<String> listPermissions = new ArrayList<String>();
		try {
			if (listNeedCheck != null)
				for (String p : listNeedCheck) {
					// Granted permissions are skipped before any level check, so the result
					// shrinks as the user grants.
					if (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
						if (p.equals(Manifest.permission.READ_PHONE_STATE) && Utils.STATUS_REQUIRE_HAVE_PHONE > value) {
							listPermissions.add(Manifest.permission.READ_PHONE_STATE);
						}
						if (p.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
								&& Utils.STATUS_REQUIRE_HAVE_STORAGE > value) {
							listPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
						}
						if (p.equals(Manifest.permission.ACCESS_COARSE_LOCATION)
								&& Utils.STATUS_REQUIRE_HAVE_LOCATION > value) {
							listPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
						}
						if (p.equals(Manifest.permission.SEND_SMS) && Utils.STATUS_REQUIRE_HAVE_SMS > value) {
							listPermissions.add(Manifest.permission.SEND_SMS);
						}
						if (p.equals(Manifest.permission.GET_ACCOUNTS) && Utils.STATUS_REQUIRE_HAVE_ACCOUNT > value) {
							listPermissions.add(Manifest.permission.GET_ACCOUNTS);
						}
					}
				}
			// Converting only a non-empty list keeps null as the single "nothing to ask" value.
			if (listPermissions.size() > 0) {
				arrayPermission = listPermissions.toArray(new String[listPermissions.size()]);
			}
		} catch (Exception e) {
			// arrayPermission is assigned only by the final conversion, so a failure inside the
			// loop returns null, and callers then treat it as nothing missing.
			e.printStackTrace();
			return arrayPermission;
		}
		return arrayPermission;
	}

}
