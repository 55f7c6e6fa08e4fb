/*
 * Applies the outcome of a ticket check by mapping resultCode to an action. Codes 2 and 5 log and
 * mark the run for termination, 3 unlocks AppSettings and 4 only logs; any other code skips all of
 * these. When the run terminates, a ticketCount of 10 or more opens LicenseCheckActivity, and a
 * lower count schedules another check.
 */
package app.sunmoon;

import android.content.Intent;
import android.util.Log;

import com.telvabex.tpeandroid.LicenseCheckActivity;
import com.telvabex.tpeandroid.TPEAndroid;
import com.telvabex.tpeandroid.TPEApplication;

public class TicketCheckResult implements Runnable {
	public final TPEAndroid.TicketTask host;
	public final int resultCode;
	public final String message;
	
	public TicketCheckResult(TPEAndroid.TicketTask host, int result, String message) {
		this.host = host;
		this.resultCode = result;
		this.message = message;
	}

	@Override
	public void run() {
        boolean terminate = false;
        
        if (2 == resultCode) {
        	Log.d("TPEAndroid", "Ticketing - don't allow");
        	TPEApplication.logEvent( "attempts", host.owner.ticketCount);
        	terminate = true;
        }
        else if (3 == resultCode) {
        	AppSettings.getInstance(host.owner.getApplicationContext()).setUnlocked( true);
        	TPEApplication.logEvent( null, 0L);
        }
        else if (4 == resultCode) {
        	Log.d("TPEAndroid", "Ticketing error");
        	TPEApplication.logEvent( message, 0L);
        }
        else if (5 == resultCode) {
        	Log.d("TPEAndroid", "Ticketing - can't allow");
        	TPEApplication.logEvent( message, host.owner.ticketCount);
        	terminate = true;
        }
        
        // Cleared for every result code, so the owner holds no pending task when the next check is
        // scheduled.
        host.owner.ticketTask = null;
        
        if (terminate) {
        	if ( host.owner.ticketCount >= 10) {
        		TPEApplication.logEvent( "Ticket Check");
        		host.owner.startActivityForResult( new Intent( host.owner.getApplicationContext(), LicenseCheckActivity.class), 37829);
        	}
        	else {
	        	// no delay before the next ticket check in debuggable builds
	        	int M = host.owner.debuggable == 1? 0: 1;
	        	// A debuggable value of 1 gives M = 0 and a delay of 0 ms; any other value gives 1
	        	// * 5 * 1000 = 5000 ms.
	        	host.owner.ticketDelay = M * 5 * 1000;
	        	host.owner.scheduleTicketCheck( 1.0f);
        	}
        }
	}
	
}
