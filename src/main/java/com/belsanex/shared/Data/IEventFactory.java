/*
 * Contract for building Event objects from type values or cursor rows, resolving type strings,
 * exposing the query column list, and running the updateFkFromApiIds database step.
 */
package com.belsanex.shared.Data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belsanex.shared.enums.IEventType;

public interface IEventFactory {
    <T extends Event> Event fillFromCursor(Cursor cursor);

    <T extends Event> Event fillFromCursor(IEventType eventType, Cursor cursor);

    IEventType getByStringType(String type);

    String getColumnList();

    <T extends Event> T makeEvent(IEventType eventType);

    <T extends Event> T makeEvent(Cursor cursor);

    boolean updateFkFromApiIds(SQLiteDatabase database, IEventFactory eventFactory);
}
