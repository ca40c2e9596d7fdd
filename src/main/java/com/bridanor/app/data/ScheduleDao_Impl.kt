/*
 * Reads and writes the `schedule` table, where each row pairs a day number with a member name.
 * Every write runs through performSuspending as a non-read-only call inside a transaction. Inserts
 * go through a prepared adapter that replaces a row on key conflict. observeAll hands back a Flow
 * that createFlow re-queries whenever `schedule` changes, so writes made here reach its
 * collectors. Each method prepares its SQL, binds arguments by 1-based position, steps the
 * statement and closes it in `finally`, so an exception never leaves a statement open.
 */
package com.bridanor.app.data

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class ScheduleDao_Impl(
  __db: RoomDatabase,
) : ScheduleDao {
  private val __db: RoomDatabase

  /**
   * INSERT OR REPLACE means adding an existing (dayOfWeek, memberName) pair replaces that row
   * instead of failing. Both columns form the key, so re-adding a member leaves exactly one
   * identical row.
   */
  private val __insertAdapterOfScheduleMember: EntityInsertAdapter<ScheduleMember>
  init {
    this.__db = __db
    this.__insertAdapterOfScheduleMember = object : EntityInsertAdapter<ScheduleMember>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `schedule` (`dayOfWeek`,`memberName`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ScheduleMember) {
        // Positions follow the column list in the SQL: 1 is dayOfWeek and 2 is memberName.
        statement.bindLong(1, entity.dayOfWeek.toLong())
        statement.bindText(2, entity.memberName)
      }
    }
  }

  /**
   * The arguments false, true mean not read-only and inside a transaction, so the insert commits
   * or rolls back as a unit.
   */
  public override suspend fun upsert(member: ScheduleMember): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfScheduleMember.insert(_connection, member)
  }

  public override fun observeAll(): Flow<List<ScheduleMember>> {
    // Sorting is by day, then by name ignoring case. For example, (1,"bob"), (1,"Alice"),
    // (0,"Zed") comes out as (0,"Zed"), (1,"Alice"), (1,"bob").
    val _sql: String = "SELECT * FROM schedule ORDER BY dayOfWeek ASC, memberName COLLATE NOCASE ASC"
    // Only the "schedule" table is watched. Any write to it makes the block run again and emit a
    // fresh list.
    return createFlow(__db, false, arrayOf("schedule")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are looked up by name once, before the loop. If the result lacks a column, this
        // throws.
        val _columnIndexOfDayOfWeek: Int = getColumnIndexOrThrow(_stmt, "dayOfWeek")
        val _columnIndexOfMemberName: Int = getColumnIndexOrThrow(_stmt, "memberName")
        val _result: MutableList<ScheduleMember> = mutableListOf()
        while (_stmt.step()) {
          val _item: ScheduleMember
          val _tmpDayOfWeek: Int
          // The INTEGER column is read as a long and narrowed to match the Int field.
          _tmpDayOfWeek = _stmt.getLong(_columnIndexOfDayOfWeek).toInt()
          val _tmpMemberName: String
          _tmpMemberName = _stmt.getText(_columnIndexOfMemberName)
          _item = ScheduleMember(_tmpDayOfWeek,_tmpMemberName)
          _result.add(_item)
        }
        // An empty table yields an empty list, never null.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * This runs read-only and outside a transaction. The query has no ORDER BY, so row order is not
   * fixed.
   */
  public override suspend fun getForDay(day: Int): List<ScheduleMember> {
    val _sql: String = "SELECT * FROM schedule WHERE dayOfWeek = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, day.toLong())
        val _columnIndexOfDayOfWeek: Int = getColumnIndexOrThrow(_stmt, "dayOfWeek")
        val _columnIndexOfMemberName: Int = getColumnIndexOrThrow(_stmt, "memberName")
        val _result: MutableList<ScheduleMember> = mutableListOf()
        while (_stmt.step()) {
          val _item: ScheduleMember
          val _tmpDayOfWeek: Int
          _tmpDayOfWeek = _stmt.getLong(_columnIndexOfDayOfWeek).toInt()
          val _tmpMemberName: String
          _tmpMemberName = _stmt.getText(_columnIndexOfMemberName)
          _item = ScheduleMember(_tmpDayOfWeek,_tmpMemberName)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Day and name together are the primary key, so this deletes at most one row. No match deletes
   * nothing and raises no error.
   */
  public override suspend fun remove(day: Int, name: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM schedule WHERE dayOfWeek = ? AND memberName = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, day.toLong())
      _argIndex = 2
      _stmt.bindText(_argIndex, name)
      // Stepping executes the DELETE. It returns no rows, so the result is ignored.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun clearDay(day: Int): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM schedule WHERE dayOfWeek = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, day.toLong())
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * This removes the name from every day at once.
   */
  public override suspend fun removeByName(name: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM schedule WHERE memberName = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, name)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * newName is bound first because it fills the SET placeholder. If newName already exists on a
   * day that also holds oldName, the UPDATE breaks the primary key and SQLite raises a constraint
   * error.
   */
  public override suspend fun renameMember(oldName: String, newName: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE schedule SET memberName = ? WHERE memberName = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, newName)
      _argIndex = 2
      _stmt.bindText(_argIndex, oldName)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun clearAll(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM schedule"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * These queries use only Int and String columns, so no type converter classes are listed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
