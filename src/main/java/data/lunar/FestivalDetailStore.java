/*
 * Keeps the festival detail table in the local database in step with a version number stored in
 * DatabasePrefs under "key_festival_detail_data_ver". importFestivalDetails fills the table from a
 * bundled raw JSON resource only when the table is empty, and then sets the version to 1.
 * updateFestivalDetails converts a server payload and passes it to saveFestivalDetails on a
 * background thread. saveFestivalDetails replaces every row and then records the payload's
 * version. getFestivalDetail reads one row by festival id, and clearDetailVersion resets the
 * version to 0.
 */
package data.lunar;

import android.text.TextUtils;

import app.calendar.dao.FestivalDetailDao;
import app.prefs.DatabasePrefs;
import app.thread.ThreadUtils;
import app.util.ListUtilsKt;
import app.util2.FileUtils;
import app.util2.JsonParser;
import com.evtelix.http.bean.VerData;
import com.ralrazo.database.CalendarDatabase;
import com.ralrazo.database.entity.FestivalDetailEntity;
import com.ralrazo.http.entity.FestivalEntity;
import com.evtelix.calendar.R;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.reflect.TypeToken;

/**
 * 节日详情存储管理类
 * 功能：节日详情数据的持久化存储、版本管理、内置数据导入、查询及更新
 */
public class FestivalDetailStore {

    /**
     * 导入内置节日详情数据
     * 先读取本地缓存的节日详情数据，若存在则跳过导入
     * 若无缓存，则从 raw 资源中读取 JSON 格式的节日详情数据并导入数据库
     */
    public static void importFestivalDetails() {
        try {
            FestivalDetailDao dao = CalendarDatabase.Companion.getInstance().getFestivalDetailDao();
            List<FestivalDetailEntity> all = dao.getAll();
            // Any existing row means the table has already been filled, by this import or by an
            // update, so the bundled data must not overwrite it.
            if (all != null && all.size() > 0)return;
            String data = FileUtils.readRawText(R.raw.festival_detail);
            if (TextUtils.isEmpty(data)) {
                return;
            }
            List<FestivalDetailEntity> holidays = new ArrayList<>();
            List<FestivalEntity.FestivalItem> list = JsonParser.fromJson(data, new TypeToken<List<FestivalEntity.FestivalItem>>() {
            }.getType());
            // sizeOrZero and getOrNull accept a null parse result, which gives zero iterations, so
            // an empty list is inserted.
            for (int i = 0; i < ListUtilsKt.sizeOrZero(list); i++) {
                holidays.add(FestivalDetailEntity.Companion.parse(ListUtilsKt.getOrNull(list, i)));
            }
            // Clearing before inserting makes the table hold exactly the bundled set.
            dao.deleteAll();
            dao.insertAll(holidays);
            // Version 1 marks the bundled data. Any exception above is swallowed, and the version
            // is then left as it was.
            DatabasePrefs.INSTANCE.setTableVersion("key_festival_detail_data_ver", 1);
        } catch (Exception e) {
        }
    }

    /**
     * 获取本地节日详情数据版本号
     *
     * @return 版本号
     */
    public static int getDetailVersion() {
        return DatabasePrefs.INSTANCE.getTableVersion("key_festival_detail_data_ver");
    }

    /**
     * 保存节日更新数据
     * 将服务端返回的节日条目转换为节日详情，并在后台线程写入数据库，同时更新本地版本号
     *
     * @param verData 服务端返回的节日更新数据
     */
    public static void updateFestivalDetails(VerData<List<FestivalEntity.FestivalItem>> verData) {
        if (verData == null)return;
        List<FestivalEntity.FestivalItem> list = verData.getData();
        if (list == null)return;
        List<FestivalDetailEntity> holidays = new ArrayList<>();
        // Items whose parse returns null are dropped, so the saved list can be shorter than the
        // payload.
        for (int i = 0; i < list.size(); i++) {
            FestivalDetailEntity entity = FestivalDetailEntity.Companion.parse(list.get(i));
            if (entity != null) {
                holidays.add(entity);
            }
        }
        // Conversion runs on the caller's thread. Only the database replace and the version write
        // are deferred.
        ThreadUtils.execute(() -> {
            saveFestivalDetails(holidays, verData);
        });
    }

    /**
     * 保存节日详情数据
     * 清空旧详情数据，插入新数据，同时更新本地版本号
     *
     * @param verData 节日详情数据对象
     */
    public static void saveFestivalDetails(List<FestivalDetailEntity> holidays, VerData verData) {
        try {
            FestivalDetailDao dao = CalendarDatabase.Companion.getInstance().getFestivalDetailDao();
            dao.deleteAll();
            if (holidays.size() > 0) {
                dao.insertAll(holidays);
            }
        } catch (Exception e) {
            return;
        }
        // Reached only when the delete and insert succeeded. A database exception returns early
        // and leaves the previous version in place.
        DatabasePrefs.INSTANCE.setTableVersion("key_festival_detail_data_ver", verData.getVer());
    }

    /**
     * 根据节日 ID 获取节日详情
     *
     * @param id 节日 ID
     * @return 节日详情对象，查询失败返回 null
     */
    public static FestivalDetailEntity getFestivalDetail(int id) {
        try {
            FestivalDetailDao dao = CalendarDatabase.Companion.getInstance().getFestivalDetailDao();
            // Any database exception is turned into null, so callers cannot tell a failure from a
            // null lookup result.
            return dao.findByFestivalId(id);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 清空本地数据版本号，强制下次更新
     */
    public static void clearDetailVersion() {
        // Zero is below the bundled version 1, so any server version compares as newer.
        DatabasePrefs.INSTANCE.setTableVersion("key_festival_detail_data_ver",0);
    }

}
