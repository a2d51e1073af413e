/*
 * Wraps the Amazon GameCircle client for native code. gameCircleInitialize starts the client on
 * the UI thread, and InitAmazonCallback then stores the leaderboards and achievements clients,
 * sets gsInit and reports a status code through native_onResponseCallback. Each later call checks
 * gsInit first and does nothing until initialization has succeeded. Score, achievement-update and
 * achievement-list requests are posted to the UI thread. Their asynchronous results come back as
 * S3E_GAMECIRCLE_RESP_* codes through the static native callbacks, and the achievement list also
 * sends one callback per achievement.
 */
import android.util.Log;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AmazonGames;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.achievements.Achievement;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.achievements.GetAchievementsResponse;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.leaderboards.SubmitScoreResponse;
import com.cytelor.marmalade.LoaderActivity;

import java.util.EnumSet;
import java.util.List;

class gameCircle
{
	//============S3E ERROR CODES=======================
	public static final int S3E_GAMECIRCLE_RESP_OK 					= 0;
	/**
	 * CANNOT_BIND has the same value 1 as ERROR. A 1 from native_onResponseCallback therefore
	 * means a bind failure, while the send and get callbacks use 1 for any failed request.
	 */
	public static final int S3E_GAMECIRCLE_RESP_ERROR 				= 1;
	public static final int S3E_GAMECIRCLE_RESP_CANNOT_BIND 		= 1;
	public static final int S3E_GAMECIRCLE_RESP_CANNOT_AUTHORIZE 	= 2;
	public static final int S3E_GAMECIRCLE_RESP_NOT_AUTHORIZED 		= 3;
	public static final int S3E_GAMECIRCLE_RESP_NOT_AUTHENTICATED 	= 4;

	//=======================================
	AmazonGames agsClient;
	LeaderboardsClient lbClient;
	AchievementsClient acClient;
	/**
	 * Set only by onServiceReady, once the clients are assigned. Every method that uses lbClient or
	 * acClient checks it through checkInit and does nothing while it is false.
	 */
	volatile boolean gsInit = false;

	//==========================================
	public class InitAmazonCallback implements AmazonGamesCallback
	{
		@Override
		public void onServiceReady(AmazonGamesClient amazonGamesClient) {
			Log.i("gameCircle", "onServiceReady()");
			// The clients are assigned before gsInit is set. Because gsInit is volatile, a thread
			// that sees it true also sees these assignments.
			agsClient = amazonGamesClient;
			lbClient = agsClient.getLeaderboardsClient();
			acClient = agsClient.getAchievementsClient();
			gsInit = true;
			Log.i("gameCircle", "////// AmazonGamesClient initialized //////");

			//============notify native code==================
			native_onResponseCallback(S3E_GAMECIRCLE_RESP_OK);
		}
		@Override
		public void onServiceNotReady(AmazonGamesStatus amazonGamesStatus)
		{
			Log.i("gameCircle", "onServiceNotReady()");	
			// Each listed status maps to its own S3E code. Any other status is only logged, so
			// native code gets no response callback at all in that case.
			switch (amazonGamesStatus)
		    {
				case CANNOT_BIND:
					Log.i("gameCircle", "onServiceNotReady: CANNOT_BIND");
					native_onResponseCallback(S3E_GAMECIRCLE_RESP_CANNOT_BIND);
					break;
		        case CANNOT_AUTHORIZE:
		             Log.i("gameCircle", "onServiceNotReady: CANNOT_AUTHORIZE"); 	
		             native_onResponseCallback(S3E_GAMECIRCLE_RESP_CANNOT_AUTHORIZE);
		        	 break;
		        case NOT_AUTHORIZED:
		             Log.i("gameCircle", "onServiceNotReady: NOT_AUTHORIZED");
		             native_onResponseCallback(S3E_GAMECIRCLE_RESP_NOT_AUTHORIZED);
		             break;
		        case NOT_AUTHENTICATED:
		             Log.i("gameCircle", "onServiceNotReady: NOT_AUTHENTICATED");
		             native_onResponseCallback(S3E_GAMECIRCLE_RESP_NOT_AUTHENTICATED);
		             break;
		        default:
		        	Log.i("gameCircle", "onServiceNotReady: reason: "+amazonGamesStatus);
		            break;
		    }	
		}
	}
	//====================================================
	public void gameCircleInitialize (final boolean acchievements,final boolean leaderboards,final boolean whispersync) // Initialize interface
	{
		Log.i("gameCircle", "gameCircleInitialize()");
		// Feature selection and AmazonGamesClient.initialize both run on the UI thread. This
		// method returns before initialization finishes, and the result arrives later through
		// InitAmazonCallback.
		LoaderActivity.m_Activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				EnumSet<AmazonGamesFeature> gameFeatures = EnumSet.of(
						 AmazonGamesFeature.Achievements,
						 AmazonGamesFeature.Leaderboards,
						 AmazonGamesFeature.Whispersync);
				
				// Each of the seven combinations with at least one flag set picks exactly the
				// flagged features; for example, (true, false, true) gives Achievements and
				// Whispersync. When all three flags are false, no branch matches and the default
				// set of all three features stays.
				if(acchievements==true && leaderboards==false && whispersync==false)
					gameFeatures = EnumSet.of(AmazonGamesFeature.Achievements);
				else if(acchievements==false && leaderboards==true && whispersync==false)
					gameFeatures = EnumSet.of(AmazonGamesFeature.Leaderboards);
				else if(acchievements==false && leaderboards==false && whispersync==true)
					gameFeatures = EnumSet.of(AmazonGamesFeature.Whispersync);
					
				else if(acchievements==true && leaderboards==true && whispersync==false)
					gameFeatures = EnumSet.of(AmazonGamesFeature.Achievements,AmazonGamesFeature.Leaderboards);
				else if(acchievements==true && leaderboards==false && whispersync==true)
					gameFeatures = EnumSet.of(AmazonGamesFeature.Achievements,AmazonGamesFeature.Whispersync);
				else if(acchievements==false && leaderboards==true && whispersync==true)
					gameFeatures = EnumSet.of(AmazonGamesFeature.Leaderboards,AmazonGamesFeature.Whispersync);
				else if(acchievements==true && leaderboards==true && whispersync==true)
					gameFeatures = EnumSet.of(AmazonGamesFeature.Achievements,AmazonGamesFeature.Leaderboards,AmazonGamesFeature.Whispersync);
					// With no braces, the last else-if controls only the assignment above it, so
					// initialize runs for every flag combination.
					AmazonGamesClient.initialize(LoaderActivity.m_Activity, new InitAmazonCallback(), gameFeatures);
			}
		});
	}
	//==================================
	public boolean checkInit() //Check if game service is initialized 
	{
		if (!gsInit) 
			Log.i("gameCircle", "checkInit: not initialized");
		return gsInit;
	}
	//============Functions===========================
	public void gameCircleSendScore (final String LeaderBoardID,final long scoreValue ,final String userData) //Send score - LeaderboardID, score, user data
	{
		Log.i("gameCircle", "gameCircleSendScore() LeadBoardID="+LeaderBoardID+",score="+scoreValue+",userData="+userData);
		// gsInit is checked on the calling thread; when it is false, the score is dropped and no
		// native callback is sent.
		if (checkInit()) 
		{
			LoaderActivity.m_Activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					lbClient.submitScore(LeaderBoardID,scoreValue,userData).setCallback(new AGResponseCallback<SubmitScoreResponse>()
					{
						@Override
						public void onComplete(SubmitScoreResponse result)
						{
							// Only success or failure is passed on: 0 for success and 1 for an
							// error.
							if (result.isError())
							{
								Log.i("gameCircle", "submitScore error");
								native_onSendScoreCallback(S3E_GAMECIRCLE_RESP_ERROR);
							}	
							else
							{
								Log.i("gameCircle", "submitScore success");
								native_onSendScoreCallback(S3E_GAMECIRCLE_RESP_OK);
							}
						}
					});
				}
			});
		}
	}

	public void gameCircleShowLeaderboardsOverlay() //Show leaderboards overlay
	{
		Log.i("gameCircle", "gameCircleShowLeaderboardsOverlay()");
		// Unlike the send and get methods, the overlay is requested directly on the calling thread
		// instead of being posted to the UI thread.
		if (checkInit()) 
			lbClient.showLeaderboardsOverlay();

	}

	

//===================Achievements======================================

	public void gameCircleSendAchievementUpdate (final String achievementID, final float value) //Send achievement progress update
	{
		Log.i("gameCircle", "gameCircleSendAchievementUpdate() Ach="+achievementID+", val="+value);
		if (checkInit()) {
			//UI
		LoaderActivity.m_Activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				// Here this is the enclosing Runnable, not the gameCircle instance, and it is
				// passed as the third argument of updateProgress.
				acClient.updateProgress(achievementID, value,this).setCallback(new AGResponseCallback<UpdateProgressResponse>()
				{
					@Override
					public void onComplete(UpdateProgressResponse result)
					{
						if (result.isError())
						{
							Log.i("gameCircle", "sendAchievementUpdate error");
							// As on the score path, the result is reduced to 0 or 1 for
							// native_onSendAchievmentsCallback.
							native_onSendAchievmentsCallback(S3E_GAMECIRCLE_RESP_ERROR);
						}
						else
						{
							Log.i("gameCircle", "sendAchievementUpdate success");
							native_onSendAchievmentsCallback(S3E_GAMECIRCLE_RESP_OK);
						}
					}
				});
			}
		});
		}
	}

	public void gameCircleShowAchievementsOverlay()  //Show achievements overlay
	{
		Log.i("gameCircle", "gameCircleShowAchievementsOverlay()");
		if (checkInit()) 
			acClient.showAchievementsOverlay();

	}

	public void gameCircleGetAchievements()
	{
		Log.i("gameCircle", "gameCircleGetAchievements()");
		if (checkInit()) 
		{
			//UI
			LoaderActivity.m_Activity.runOnUiThread(new Runnable()
			{
				public void run() 
				{	//Get Achievements
					// As in gameCircleSendAchievementUpdate, the Runnable itself is passed to
					// getAchievements.
					acClient.getAchievements(this).setCallback(new AGResponseCallback<GetAchievementsResponse>()
					{
						@Override
						public void onComplete(GetAchievementsResponse result)
						{
							if (result.isError())
							{
								Log.i("gameCircle", "gameCircleGetAchievements error");
								// On error, only code 1 is sent and there are no per-achievement
								// calls.
								native_onGetAchievmentsCallback(S3E_GAMECIRCLE_RESP_ERROR);
							}
							else
							{
								Log.i("gameCircle", "gameCircleGetAchievements success");
								// The OK status is sent before any achievement, and then
								// native_onGetAchievmentCallback runs once per achievement in list
								// order. An empty list produces only the status call; two
								// achievements produce three native calls: status 0, then each ID
								// with its progress.
								native_onGetAchievmentsCallback(S3E_GAMECIRCLE_RESP_OK);
								List<Achievement> achievementsList;
								achievementsList = result.getAchievementsList();
								for(int i=0;i < achievementsList.size(); i++){
								    Achievement achievement = achievementsList.get(i);
									 String id = achievement.getId();
									 float progress = achievement.getProgress();
									 Log.i("gameCircle", "gameCircleGetAchievements() Ach="+id+", val="+progress);
									native_onGetAchievmentCallback(id,progress);
								}
							}
						}
					});

				}
			});
		}
	}
	
	
	//=====================NOTIFICATION TO MAIN LOOP================================
	private static native void native_onResponseCallback(int val);
	/**
	 * These are static and implemented in native code. Each receives an S3E_GAMECIRCLE_RESP_*
	 * code, except native_onGetAchievmentCallback, which takes one achievement ID and its
	 * progress.
	 */
	private static native void native_onSendScoreCallback(int val);
	private static native void native_onSendAchievmentsCallback(int val);
	private static native void native_onGetAchievmentCallback(String achievementID , float val);
	private static native void native_onGetAchievmentsCallback(int val);
}
