/*
 * Immutable holder for a down, distance and yardline triple; all three public final fields are set
 * once in the constructor and the getters just return them.
 */
package com.belsanex.football.data;

public class DownDistanceYardline
{
    public final int down;
    public final int distance;
    public final int yardline;

    public DownDistanceYardline(int down, int distance, int yardline)
    {
        this.down = down;
        this.distance = distance;
        this.yardline = yardline;
    }

    public int getDistance()
    {
        return distance;
    }

    public int getDown()
    {
        return down;
    }

    public int getYardline()
    {
        return yardline;
    }

}
