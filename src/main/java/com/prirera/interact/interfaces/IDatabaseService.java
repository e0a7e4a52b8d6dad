package com.prirera.interact.interfaces;

import com.prirera.interact.broadcasts.model.BroadcastReadRecord;
import com.prirera.interact.searchEverything.model.RecentSearchEverythingRecords;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Local storage for broadcast read records, recent search records, the last sync date and the
 * stored push token.
 */
public interface IDatabaseService {

    void addBroadcastReadRecord(BroadcastReadRecord broadcastRead);

    void addRecentSearchRecord(RecentSearchEverythingRecords recentSearchRecord);

    void storePushToken(String token);

    void setLastSyncDate(Date date);

    boolean isDatabaseOpen();

    void clearPushToken();

    ArrayList<BroadcastReadRecord> getBroadcastReadRecords();

    Date getLastSyncDate();

    void clearRecentSearchRecords();

    void openDatabase();

    String getPushToken();

    List<RecentSearchEverythingRecords> getRecentSearchRecords();
}
