/*
 * Records failures and user actions. Exceptions become timestamped text files under
 * MMApplication.Error_Log_Location, and transactions and exceptions can also be written to the
 * survey SQLite database through the DAO classes. The file write and the DAO calls are wrapped so
 * that their exceptions are not passed on to the caller.
 */
package com.syrario.igcmobilemover.businesslogic;

import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.dataaccess.survey.UserExceptionsDao;
import com.syrario.igcmobilemover.dataaccess.survey.UserTransactionsDao;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtility {

	/**
	 * Returns the created file name, or null for a null exception or any write failure. Names have
	 * one-second resolution, so two errors in the same second share a name and the later file
	 * overwrites the earlier one.
	 */
	public static String LogErrorToStorage(Exception e) {
		
		if(e == null) {
			return null;
		}
		
		String fileName = null;
		
		try {
			fileName = "error_" + new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss").format(new Date()) + ".txt";
			
			File errorLogFolder = new File(MMApplication.Error_Log_Location);

			if(!(errorLogFolder.exists())) {
				errorLogFolder.mkdirs();
			}
			
			File errorLogFile = new File(errorLogFolder, fileName);
			
			@SuppressWarnings("resource")
			FileWriter writer = new FileWriter(errorLogFile);
			
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			
			String errorOutput = "";
			// The file holds the localized message, then the full stack trace after a CRLF.
			errorOutput += "ERROR: " + e.getLocalizedMessage();
			errorOutput += "\r\nSTACK TRACE: " + sw.toString();
			
			writer.write(errorOutput);
			
			pw.close();
			
			writer.flush();
			writer.close();
			
			return fileName;
		} 
		catch (Exception e2) {
			return null;
		}
	}

	public static void LogTransactionToDB(String appVersion, String deviceId, String transactionType, String data) {
		// The overloads without a db argument use MMDatabaseHelper.getSurveyDb().
		LogUtility.LogTransactionToDB(MMDatabaseHelper.getSurveyDb(), appVersion, deviceId, transactionType, data);
	}
	
	public static void LogTransactionToDB(SQLiteDatabase db, String appVersion, String deviceId, String transactionType, String data) {
		
		try {
			// Errors from the DAO are discarded, so a failed log write goes unnoticed.
			UserTransactionsDao.saveTransaction(db, appVersion, deviceId, transactionType, data);
		}
		catch (Exception e) {
			
		}
	}

	public static void LogExceptionToDB(String subCategory, String methodName, String message, Exception e) {
		LogUtility.LogExceptionToDB(MMDatabaseHelper.getSurveyDb(), subCategory, methodName, message, e);
	}

	public static void LogExceptionToDB(SQLiteDatabase db, String subCategory, String methodName, String message, Exception e) {
		
		try {
			UserExceptionsDao.logException(db, subCategory, methodName, message, e); 
		}
		catch (Exception ex) {
			
		}
	}
}
