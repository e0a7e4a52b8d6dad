package com.prirera.interact.interfaces;

import com.prirera.interact.broadcasts.model.BroadcastReadRecord;
import com.prirera.interact.searchEverything.model.RecentSearchEverythingRecords;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Local storage for broadcast read records, recent search records and the last sync date, and it
 * exposes the database file path.
 */
public interface IDatabaseService {

    void addBroadcastReadRecord(BroadcastReadRecord broadcastRead);

    void addRecentSearchRecord(RecentSearchEverythingRecords recentSearchRecord);

    void removeRecentSearch(String searchTerm);

    void setLastSyncDate(Date date);

    boolean isDatabaseOpen();

    void clearBroadcastReadRecords();

    ArrayList<BroadcastReadRecord> getBroadcastReadRecords();

    Date getLastSyncDate();

    void clearRecentSearchRecords();

    void openDatabase();

    String getDatabasePath();

    List<RecentSearchEverythingRecords> getRecentSearchRecords();
}
