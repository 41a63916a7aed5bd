/*
 * Maps football player roles to the SQL column that holds that player's creator GUID, with a
 * reverse lookup by column name. Tackler and Kicker reuse Runner's column.
 */
package com.belsanex.football.enums;

public enum FootballPlayerType {
    //The None case is used if the sqlCreatorGuidField was not found
    None("none"),
    Runner("runnerCreatorGuid"),
    Passer("passerCreatorGuid"),
    Receiver("receiverCreatorGuid"),
    Tackler("runnerCreatorGuid"),
    Kicker("runnerCreatorGuid");

    public final String sqlCreatorGuidFieldname;

    FootballPlayerType(String sqlCreatorGuidFieldname) {
        this.sqlCreatorGuidFieldname = sqlCreatorGuidFieldname;
    }

    /**
     * The scan goes in declaration order, so "runnerCreatorGuid" always returns Runner, never
     * Tackler or Kicker. Null or unknown names give None.
     */
    public static FootballPlayerType getBySqlFieldName(String stringType) {
        for (FootballPlayerType i : values())
            if (i.getSqlCreatorGuidFieldname().equals(stringType)) return i;
        return None;
    }

    public String getSqlCreatorGuidFieldname() {
        return sqlCreatorGuidFieldname;
    }
}
