/*
 * Abstract base for ball-carrier events that adds four outcome flags to the base event. The flags
 * are set by the full constructor or assigned directly after the no-argument constructor. The JSON
 * method appends them after the base fragment, so subclasses that extend the JSON build on this
 * fragment.
 */
package com.belsanex.football.data;

import androidx.annotation.NonNull;

import com.belsanex.shared.service.ServiceCallException;
import com.belsanex.shared.util.Guid;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public abstract class FootballBallCarrierEvent extends FootballEvent
{
    public static final String TAG = "ds.fb.BallCarrierEvent";

    /**
     * When the flags are set through the no-argument constructor they start false, and that value
     * is what gets serialized.
     */
    public boolean fumble;
    public boolean fumbleWasLost;
    public boolean safety;
    public boolean touchdown;

    public FootballBallCarrierEvent()
    {
    }

    @Override
    public String GetEventJSONString(@NonNull Gson gson) throws ServiceCallException
    {
        // The flags are appended in a fixed order (Fumble, FumbleWasLost, Safety, Touchdown), each
        // written by Gson as true or false.
        String baseJson = super.GetEventJSONString(gson);
        return new StringBuilder(512)
                .append(baseJson)
                .append(",\"Fumble\": ")
                .append(gson instanceof Gson ? GsonInstrumentation.toJson(gson, this.fumble) : gson.toJson(this.fumble))
                .append(",\"FumbleWasLost\": ")
                .append(gson instanceof Gson ? GsonInstrumentation.toJson(gson, this.fumbleWasLost) : gson.toJson(this.fumbleWasLost))
                .append(",\"Safety\": ")
                .append(gson instanceof Gson ? GsonInstrumentation.toJson(gson, this.safety) : gson.toJson(this.safety))
                .append(",\"Touchdown\": ")
                .append(gson instanceof Gson ? GsonInstrumentation.toJson(gson, this.touchdown) : gson.toJson(this.touchdown))
                .toString();
    }

    public FootballBallCarrierEvent(
            Guid player1Guid,
            Guid team1Guid,
            Double points,
            long timestamp,
            boolean fumble,
            boolean fumbleWasLost,
            boolean safety,
            boolean touchdown)
    {
        super(player1Guid, team1Guid, points, timestamp);
        this.fumble = fumble;
        this.fumbleWasLost = fumbleWasLost;
        this.safety = safety;
        this.touchdown = touchdown;
    }

}
