package com.branonia.eioboard;

import android.app.Application;

import com.branonia.eioboard.da.DABoard;
import com.branonia.eioboard.utils.EIOBoardCrashReporter;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * The application. Starts crash reporting and holds the board that is signed in to.
 * 
 */
@ReportsCrashes
public class EIOBoard extends Application {
	private static EIOBoard instance;
	private DABoard activeBoard;

	/*
	 * (non-Javadoc)
	 * @see android.app.Application#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		// ACRA must be started before any breadcrumb is tracked. Crash reports go to the
		// EIOBoardCrashReporter instead of ACRA's own senders.
		ACRA.init(this);
		ACRA.getErrorReporter().setReportSender(new EIOBoardCrashReporter());
	}

	public static EIOBoard getInstance() {
		return instance;
	}

	public DABoard getActiveBoard() {
		return activeBoard;
	}

	public void setActiveBoard(DABoard activeBoard) {
		this.activeBoard = activeBoard;
	}
}
