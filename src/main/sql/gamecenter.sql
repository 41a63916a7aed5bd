-- Schema of the "gamecenter" database (version 14).
-- build/resources.sh runs this file through sqlite3 to make assets/databases/gamecenter, which
-- the app opens through SQLiteAssetHelper. No rows are shipped.
--
-- Conventions used by the data classes:
--   * _id is the local rowid returned by insertOrThrow.
--   * Guids are uppercase TEXT; dates are INTEGER epoch milliseconds; booleans are INTEGER 1/0.
--   * Server ids are INTEGER (NULL or -1 means not yet known).
--   * The last seven columns of a synchronized table are, in this order:
--     creatorGuid, updatedOn, createdOn, submittedOn, postedOn, erroredOn, deletedOn.
-- Declared types matter: several queries bind numbers as text ("isMyTeam = ?" with '1',
-- "gameTime >= ?", "revoked" written as '1'), which only compare and store correctly in columns
-- with INTEGER (or REAL) affinity.
-- No NOT NULL constraints: columns that readers require (noted "required on read") are always
-- written by the code, and a constraint would only move the failure from read to insert.
-- Column order follows each class's SELECT_COLUMN_LIST; no code reads a table with SELECT *
-- by position (only the debug dump does SELECT *, by name).

CREATE TABLE teams (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    teamId INTEGER,
    sport TEXT,
    teamName TEXT,                 -- required on read
    teamAcronym TEXT,              -- required on read
    gender TEXT,                   -- required on read
    reason TEXT,
    level TEXT,
    teamType TEXT,
    isMyTeam INTEGER,              -- NULL reads as 0
    logo TEXT,
    creatorGuid TEXT,
    updatedOn INTEGER,
    createdOn INTEGER,
    submittedOn INTEGER,
    postedOn INTEGER,
    erroredOn INTEGER,
    deletedOn INTEGER
);

-- Read only (TeamSeason.getTeam when a season has no teamId) and cleared by DB.deleteDatabase.
CREATE TABLE legacy_teams (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    teamName TEXT,
    teamAcronym TEXT,
    teamSeasonId INTEGER,
    isMyTeam INTEGER,
    sport TEXT,
    level TEXT,
    creatorGuid TEXT,
    updatedOn INTEGER,
    createdOn INTEGER,
    submittedOn INTEGER,
    postedOn INTEGER,
    erroredOn INTEGER,
    deletedOn INTEGER
);

-- Must not gain an onBehalfOfTeamSeasonId column: Event.getNewOrModified joins on it unqualified.
CREATE TABLE team_seasons (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    teamSeasonId INTEGER,
    seasonYear INTEGER,
    seasonName TEXT,
    teamId INTEGER,
    teamCreatorGuid TEXT,          -- teams.creatorGuid
    teamName TEXT,
    teamAcronym TEXT,
    seasonActiveStartDTTM INTEGER,
    seasonActiveEndDTTM INTEGER,
    seasonStartDTTM INTEGER,
    seasonEndDTTM INTEGER,
    lastPlayerSync INTEGER,
    revoked INTEGER,               -- NULL reads as 0; AndroidHelper writes the text '1'
    creatorGuid TEXT,
    updatedOn INTEGER,
    createdOn INTEGER,
    submittedOn INTEGER,
    postedOn INTEGER,
    erroredOn INTEGER,
    deletedOn INTEGER
);

CREATE TABLE players (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    playerId INTEGER,
    teamSeasonId INTEGER,
    teamCreatorGuid TEXT,          -- team_seasons.creatorGuid
    firstName TEXT,
    lastName TEXT,
    jerseyNumber TEXT,
    alternateJerseyNumber TEXT,
    creatorGuid TEXT,
    updatedOn INTEGER,
    createdOn INTEGER,
    submittedOn INTEGER,
    postedOn INTEGER,
    erroredOn INTEGER,
    deletedOn INTEGER
);

CREATE TABLE games (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    gameId INTEGER,
    homeTeamSeasonId INTEGER,
    homeTeamCreatorGuid TEXT,      -- team_seasons.creatorGuid
    awayTeamSeasonId INTEGER,
    awayTeamCreatorGuid TEXT,      -- team_seasons.creatorGuid
    gameType TEXT,
    startDateTime INTEGER,         -- required on read
    timeZone TEXT,
    currentQuarter INTEGER,
    quarterSecondsLeft INTEGER,
    status TEXT,
    statusText TEXT,
    onBehalfOfTeamSeasonId INTEGER, -- written as decimal text, stored as an integer
    homeScore INTEGER,             -- required on read
    awayScore INTEGER,             -- required on read
    creatorGuid TEXT,
    updatedOn INTEGER,
    createdOn INTEGER,
    submittedOn INTEGER,
    postedOn INTEGER,
    erroredOn INTEGER,
    deletedOn INTEGER
);

CREATE TABLE game_teams (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    gameId INTEGER,
    gameCreatorGuid TEXT,          -- required on read
    teamSeasonId INTEGER,
    teamCreatorGuid TEXT,          -- required on read
    isHomeTeam INTEGER,            -- required on read
    score INTEGER,
    isWinner INTEGER,              -- NULL, 0 or 1
    notes TEXT
);

-- Must not have a deletedOn column: TeamSeason.getTeamGameRosterInfoCursor joins it with
-- players and uses deletedOn unqualified.
CREATE TABLE contest_players (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    gameCreatorGuid TEXT,
    playerCreatorGuid TEXT,
    jersey TEXT
);

CREATE TABLE game_preferences (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    gameId INTEGER,
    gameCreatorGuid TEXT,          -- required on read
    teamSeasonId INTEGER,
    teamCreatorGuid TEXT,          -- required on read
    periodLength INTEGER,
    overtimeLength INTEGER,
    sortByJersey INTEGER,
    showOpponentTotals INTEGER,
    useHalves INTEGER,             -- required on read
    yardsToFirst INTEGER,
    fieldLength INTEGER,
    downs INTEGER,
    kickoffYardline INTEGER,
    touchbackYardline INTEGER,
    patKickPoints INTEGER,
    patRunPassPoints INTEGER,
    fieldGoalPoints INTEGER,
    patYardline INTEGER,
    trackTimeOfPossession INTEGER, -- required on read
    trackTackles INTEGER,          -- required on read
    assistsAsHalfTackles INTEGER
);

-- One table for every event type. The base and football columns are read by position in
-- FootballEvent.SELECT_COLUMN_LIST order; the columns after yardsToGo are read by name.
CREATE TABLE events (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    eventGuid TEXT,                -- always written NULL
    eventType TEXT,
    gameId INTEGER,
    gameCreatorGuid TEXT,          -- games.creatorGuid; required on read
    teamSeasonId INTEGER,
    teamCreatorGuid TEXT,          -- team_seasons.creatorGuid; required on read
    onBehalfOfTeamSeasonId INTEGER,
    playNumberInGame REAL,         -- fractional values such as 7.5 occur
    eventNumberInPlay INTEGER,
    points INTEGER,
    gameTime INTEGER,              -- elapsed seconds
    quarterNumber INTEGER,
    quarterSecondsRemaining INTEGER,
    deviceId TEXT,
    creatorGuid TEXT,
    updatedOn INTEGER,
    createdOn INTEGER,
    submittedOn INTEGER,
    postedOn INTEGER,
    erroredOn INTEGER,
    deletedOn INTEGER,
    -- football, read by position (required for football rows)
    down INTEGER,
    hasPossession INTEGER,
    isNegated INTEGER,
    isOffense INTEGER,
    yardlineEnd INTEGER,
    yardlineStart INTEGER,
    yardsToGo INTEGER,
    -- read by name
    blocked INTEGER,
    good INTEGER,
    returned INTEGER,
    touchback INTEGER,
    fumble INTEGER,
    fumbleWasLost INTEGER,
    safety INTEGER,
    touchdown INTEGER,
    kickerCreatorGuid TEXT,
    kickerId INTEGER,
    passerCreatorGuid TEXT,
    passerId INTEGER,
    spike INTEGER,
    playerCreatorGuid TEXT,
    playerId INTEGER,
    receiverCreatorGuid TEXT,
    receiverId INTEGER,
    runnerCreatorGuid TEXT,
    runnerId INTEGER,
    kneel INTEGER,
    badSnap INTEGER,
    reason TEXT,                   -- adjust reason
    interceptorCreatorGuid TEXT,
    interceptorId INTEGER,
    outOfBounds INTEGER,
    passResult TEXT,
    defenderCreatorGuid TEXT,
    defenderId INTEGER,
    defensiveDistance INTEGER,
    defensiveFromSpotOfFoul INTEGER,
    defensiveLossOfDown INTEGER,
    defensivePenalty TEXT,
    defensiveSpotOfFoul INTEGER,
    defensiveTeamSeasonId INTEGER,
    defensiveTeamCreatorGuid TEXT,
    effect TEXT,                   -- required on read for penalties
    offensiveDistance INTEGER,
    offensiveFromSpotOfFoul INTEGER,
    offensiveLossOfDown INTEGER,
    offensivePenalty TEXT,
    offensiveSpotOfFoul INTEGER,
    offensiveTeamSeasonId INTEGER,
    offensiveTeamCreatorGuid TEXT,
    kind TEXT,
    fairCatch INTEGER,
    returnType TEXT,
    loss INTEGER,
    sack INTEGER,
    tacklerCreatorGuid TEXT,
    tacklerId INTEGER,
    assistCreatorGuid TEXT,
    assistId INTEGER,
    resultedInFirstDown INTEGER,
    clockEventType TEXT            -- ClockEventType.toString()
);

PRAGMA user_version = 14;
