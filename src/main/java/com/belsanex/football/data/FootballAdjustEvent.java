/*
 * Event subtype that adds a free-text reason to the base event data. The reason is carried through
 * each stage: appended to the base JSON, read from the cursor after the base columns, copied from
 * a server response, and stored alongside the base column values on save. Its play description
 * depends only on the sign of the point value.
 */
package com.belsanex.football.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import app.football.sync.FootballEventSender;

import com.belsanex.shared.App;
import com.belsanex.shared.Data.DB;
import com.belsanex.shared.Data.GamePreference;
import com.belsanex.shared.Data.IEventFactory;
import com.belsanex.shared.Data.IServiceResponse;
import com.belsanex.shared.Data.Player;
import com.belsanex.shared.Data.Team;
import com.belsanex.shared.service.ServiceCallException;
import com.belsanex.shared.util.Command;
import com.belsanex.shared.util.Guid;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.Locale;

import roboguice.RoboGuice;

@Instrumented
public final class FootballAdjustEvent extends FootballEvent
{
    public static final String TAG = "ds.fb.AdjustEvent";

    public String reason;

    public FootballAdjustEvent()
    {
    }

    @Override
    public String GetEventJSONString(@NonNull Gson gson) throws ServiceCallException
    {
        // The base fragment comes first and the reason is appended as one more key; Gson writes a
        // null reason as the literal null.
        String baseJson = super.GetEventJSONString(gson);
        return new StringBuilder(512)
                .append(baseJson)
                .append(",\"Reason\": ")
                .append(gson instanceof Gson ? GsonInstrumentation.toJson(gson, this.reason) : gson.toJson(this.reason))
                .toString();
    }

    /**
     * Sends an event through the shared command interface; the argument is cast, so passing
     * anything other than an adjust event throws ClassCastException.
     */
    public final class SendEventCommand implements Command
    {
        @Override
        public IServiceResponse execute(Object eventInstance) throws ServiceCallException
        {
            return FootballEventSender.postEvent((FootballAdjustEvent) eventInstance);
        }
    }

    @Override
    public boolean ensureSportEventFkSet(SQLiteDatabase db)
    {
        return super.ensureEventFkSet(db);
    }

    @Override
    public int fillFromCursor(Cursor cursor, int startPos)
    {
        // The reason column is looked up by name, so the returned position is the base class's and
        // the reason column does not advance it.
        int pos = super.fillFromCursor(cursor, startPos);
        this.reason = DB.getStringOrNull(cursor, cursor.getColumnIndexOrThrow("reason"));
        return pos;
    }

    @Override
    public int fillFromCursorEvent(Cursor cursor, int startPos)
    {
        // Delegates so that both fill paths also read the reason.
        return fillFromCursor(cursor, startPos);
    }

    @Override
    public String getPlayDescription(
            GamePreference gamePreference,
            Team team1,
            Team team2,
            Player descriptionPlayer1,
            Player descriptionPlayer2,
            boolean includeTeamName,
            boolean includePlayerName)
    {
        String playerTeamName = getPlayDescriptionName(team1, descriptionPlayer1, includeTeamName, includePlayerName);
        // A negative value picks "took"/"from" and zero or positive picks "added"/"to"; exactly
        // zero uses the separate "adjusted data" wording instead.
        String verb = (this.Points.intValue() < 0) ? "took" : "added";
        String toFrom = (this.Points.intValue() < 0) ? "from" : "to";

        String playDescription;
        if(this.Points.intValue() == 0)
            playDescription = String.format(Locale.US, "User adjusted data for %s", playerTeamName);
        else
            playDescription = String.format(Locale.US,"User %s %d points %s %s", verb, this.Points, toFrom, playerTeamName);
        return playDescription;
    }

    @Override
    public Player getDescriptionPlayer1(SQLiteDatabase db)
    {
        return null;
    }

    @Override
    public Player getDescriptionPlayer2(SQLiteDatabase db)
    {
        return null;
    }

    @Override
    public void overwriteFromResponseSpecific(SQLiteDatabase db, FootballEvent eventFromResponse)
    {
        // Only the reason is copied here, and the cast assumes the response event is also an
        // adjust event.
        this.reason = ((FootballAdjustEvent) eventFromResponse).reason;
    }

    public FootballAdjustEvent(Guid playerGuid, Guid teamGuid, Double points, long timestamp, String reason)
    {
        super(playerGuid, teamGuid, points, timestamp);
        this.reason = reason;
    }

    @Override
    public Long insertOrUpdate(SQLiteDatabase db)
    {
        // The foreign key is resolved before the content values are built, so the base columns
        // written next include it.
        ensureEventFkSet(db);
        ContentValues cv = new ContentValues();

        // The base columns are filled first and the reason column is added afterwards.
        insertOrUpdate(cv);

        cv.put("reason", this.reason);

        // The event factory comes from the RoboGuice injector for the application context rather
        // than from a parameter.
        IEventFactory ef = RoboGuice.getInjector(App.mContext).getInstance(IEventFactory.class);

        return insertOrUpdate(db, ef, cv);
    }
}
