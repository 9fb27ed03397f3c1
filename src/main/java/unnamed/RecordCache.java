/*
 * Persists scene resources and icons in MIDP record stores, one store per entry, named by a prefix
 * plus the id. resIds and iconIds are the in-memory indexes, read from and written to separate
 * config stores as an int count followed by shorts for resources or ints for icons. Put methods
 * skip ids that are already indexed. Any RecordStoreFullException wipes every cached store through
 * clearAll and pushes a notice dialog. The icon index is capped by trimming its tail, while
 * getIcon moves each hit to the front.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

import com.ixrenia.mmorpg.wog.DialogManager;

// record store, keep tiles and icons persistently
public final class RecordCache {

  private String resConfigStoreName = "_wog_tmp_res_config";
  private String resStorePrefix = "_wog_tmp_res_a_";

  private String iconStorePrefix = "_wog_tmp_res_i_";
  private String iconConfigStoreName="_wog_tmp_icon_config";

  private static RecordCache instance = new RecordCache();
  /**
   * Short ids of cached resources. Additions only persist when saveResourceIndex runs.
   */
  private Vector resIds = new Vector();
  /**
   * Integer ids of cached icons; reads move an id to index 0, and new ids are appended at the end.
   */
  private Vector iconIds = new Vector();

  public static RecordCache getInstance() {
    return instance;
  }

  private RecordCache() {
    // only internal construct
  }

  /**
   * Only a config store holding exactly one record is parsed; an empty or newly created one leaves
   * resIds as it was. Errors are swallowed, so a truncated record keeps whatever ids were read
   * before the failure.
   */
  public final void loadResourceIndex() {
    RecordStore store = null;
    try {
      store = RecordStore.openRecordStore(resConfigStoreName, true);
      if (store.getNumRecords() == 1) {
        resIds.removeAllElements();

        DataInputStream input = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        int resSize = input.readInt();

        for (short i = 0; i < resSize; i++) {
          short resId = input.readShort();
          resIds.addElement(new Short(resId));
        }
      }

      store.closeRecordStore();
    } catch (RecordStoreException e) {
      // ignore
    } catch (IOException e2) {
      // ignore
    } finally {
      closeStore(store);
    }
  }

  /**
   * Same layout as the resource index, but each id is an int.
   */
  public final void loadIconIndex() {
    RecordStore store = null;
    try {
      store = RecordStore.openRecordStore(iconConfigStoreName, true);
      if (store.getNumRecords() == 1) {
        iconIds.removeAllElements();

        DataInputStream input = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        int resSize = input.readInt();

        for (short i = 0; i < resSize; i++) {
          int resId = input.readInt();
          iconIds.addElement(new Integer(resId));
        }
      }

      store.closeRecordStore();
    } catch (RecordStoreException e) {
      // ignore
    } catch (IOException e2) {
      // ignore
    } finally {
      closeStore(store);
    }
  }

  /**
   * Writes resIds as an int count followed by one short each; e.g. ids 7 and 12 become 4+2+2 = 8
   * bytes.
   */
  public final void saveResourceIndex() {
    RecordStore store = null;
    try {
      store = RecordStore.openRecordStore(resConfigStoreName, true);
      int recordCount = store.getNumRecords();

      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream output = new DataOutputStream(byteArrayOutputStream);
      output.writeInt(resIds.size());

      for (short i = 0; i < resIds.size(); i++) {
        output.writeShort(((Short)resIds.elementAt(i)).shortValue());
      }

      byte[] resArray = byteArrayOutputStream.toByteArray();
      byteArrayOutputStream.close();

      // Record 1 is overwritten when present; otherwise a record is added, which becomes record 1
      // in an empty store.
      if (recordCount == 1) {
        // overwrite
        store.setRecord(1, resArray, 0, resArray.length);
      } else {
        // append
        store.addRecord(resArray, 0, resArray.length);
      }
      store.closeRecordStore();
    } catch (RecordStoreFullException e) {
      // delete everything
      clearAll();
      // Clears both caches and their indexes before telling the user.
      DialogManager.getInstance().push(new PopupDialog("系统提示", "缓存空间已满，系统自动清理已完成！"));
    } catch (RecordStoreException e2) {
      // ignore
    } catch (IOException e3) {
      // ignore
    } finally {
      closeStore(store);
    }
  }

  public final void saveIconIndex() {
    RecordStore store = null;
    try {
      store = RecordStore.openRecordStore(iconConfigStoreName, true);
      int recordCount = store.getNumRecords();

      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream output = new DataOutputStream(byteArrayOutputStream);
      output.writeInt(iconIds.size());

      for (short i = 0; i < iconIds.size(); i++) {
        output.writeInt(((Integer)iconIds.elementAt(i)).intValue());
      }

      byte[] resArray = byteArrayOutputStream.toByteArray();
      byteArrayOutputStream.close();

      if (recordCount == 1) {
        // overwrite
        store.setRecord(1, resArray, 0, resArray.length);
      } else {
        // append
        store.addRecord(resArray, 0, resArray.length);
      }
      store.closeRecordStore();
    } catch (RecordStoreFullException e) {
      // delete everything
      clearAll();
      DialogManager.getInstance().push(new PopupDialog("系统提示", "缓存空间已满，系统自动清理已完成！"));
    } catch (RecordStoreException e2) {
      // ignore
    } catch (IOException e3) {
      // ignore
    } finally {
      closeStore(store);
    }
  }

  /**
   * Returns record 1 of the icon's store, or null when the id is not indexed or the store can't be
   * read. The id moves to the front before the read, so even a failed read counts as recent.
   */
  public final byte[] getIcon(int resId) {
    Integer iconId = new Integer(resId);
    if (!iconIds.contains(iconId)) {
      return null;
    }

    // move to front
    iconIds.removeElementAt(iconIds.indexOf(iconId));
    iconIds.insertElementAt(iconId, 0);

    RecordStore store = null;
    try {
      // false here makes a missing store throw instead of creating an empty one.
      store = RecordStore.openRecordStore(new StringBuffer().append(iconStorePrefix).append(resId).toString(), false);
      byte[] icon = store.getRecord(1);

      store.closeRecordStore();

      return icon;
    } catch (RecordStoreException e) {
      // ignore
    } finally {
      closeStore(store);
    }

    return null;
  }

  /**
   * Closes a store if it is not null; failures are printed and dropped, so finally blocks never
   * throw.
   */
  private static void closeStore(RecordStore store) {
    if (store == null) {
      return;
    }

    try {
      store.closeRecordStore();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Returns {scene, meta} from records 1 and 2, or null when the id is unknown or a record is
   * missing.
   */
  public final byte[][] getResource(short resId) {
    if (!resIds.contains(new Short(resId))) {
      return null;
    }

    RecordStore store = null;
    try {
      store = RecordStore.openRecordStore(new StringBuffer().append(resStorePrefix).append(resId).toString(), true);
      byte[] scene = store.getRecord(1);
      byte[] meta = store.getRecord(2);

      store.closeRecordStore();
      return new byte[][] { scene, meta };
    } catch (RecordStoreException e) {
      // ignore
    } finally {
      closeStore(store);
    }
    return null;
  }

  /**
   * The id leaves the index only once its store is actually deleted.
   */
  private boolean deleteResource(short resId) {
    try {
      RecordStore.deleteRecordStore(new StringBuffer().append(resStorePrefix).append(resId).toString());
      resIds.removeElement(new Short(resId));
      return true;
    } catch (RecordStoreException e) {
      // ignore
    }

    return false;
  }

  private boolean deleteIcon(int resId) {
    try {
      RecordStore.deleteRecordStore(new StringBuffer().append(iconStorePrefix).append(resId).toString());
      iconIds.removeElement(new Integer(resId));
      return true;
    } catch (RecordStoreException e) {
      e.printStackTrace();
    }

    return false;
  }

  /**
   * Deleting removes the id from the vector, so the loop index steps back to revisit the element
   * shifted into its place. An id whose store fails to delete is passed over and stays indexed.
   * Each index is saved right after its stores are gone.
   */
  public final void clearAll() {
    for (short i = 0; i < resIds.size(); i++) {
      short resId = ((Short) resIds.elementAt(i)).shortValue();
      if (deleteResource(resId)) {
        i--; // shifted
      }
    }
    saveResourceIndex();

    for (short i = 0; i < iconIds.size(); i++) {
      int resId = ((Integer) iconIds.elementAt(i)).intValue();
      if (deleteIcon(resId)) {
        i--; // shifted
      }
    }
    saveIconIndex();
  }

  /**
   * Scene goes in record 1 and meta in record 2. A store that already holds records is left as it
   * is and its id is not indexed; any other store error deletes the partial store.
   */
  public final void putResource(short resId, byte[] scene, byte[] meta) {
    if (resIds.contains(new Short(resId))) {
      return;
    }

    RecordStore store = null;
    try {
      store = RecordStore.openRecordStore(new StringBuffer().append(resStorePrefix).append(resId).toString(), true);
      if (store.getNumRecords() == 0) {
        store.addRecord(scene, 0, scene.length);
        store.addRecord(meta, 0, meta.length);

        resIds.addElement(new Short(resId));
      }
    } catch (RecordStoreFullException e) {
      clearAll();
      DialogManager.getInstance().push(new PopupDialog("系统提示", "缓存空间已满，系统自动清理已完成！"));
    } catch (RecordStoreException e2) {
      deleteResource(resId);
    } finally {
      closeStore(store);
    }
  }

  public final void putIcon(int resId, byte[] icon) {
    if (iconIds.contains(new Integer(resId))) {
      return;
    }

    // At 150 icons, indexes 149 down to 101 are deleted, which leaves 101. Walking downward keeps
    // the lower indexes valid as elements are removed.
    if (iconIds.size() >= 150) {
      // trim the least recently used icons from the end
      for (short i = 150 - 1; i > 100; i--) {
        deleteIcon(((Integer) iconIds.elementAt(i)).intValue());
      }
    }

    RecordStore store = null;
    try {
      store = RecordStore.openRecordStore(new StringBuffer().append(iconStorePrefix).append(resId).toString(), true);
      if (store.getNumRecords() == 0) {
        store.addRecord(icon, 0, icon.length);
        iconIds.addElement(new Integer(resId));
      }
    } catch (RecordStoreFullException e) {
      clearAll();
      DialogManager.getInstance().push(new PopupDialog("系统提示", "缓存空间已满，系统自动清理已完成！"));
    } catch (RecordStoreException e2) {
      deleteIcon(resId);
    } finally {
      closeStore(store);
    }
  }
}
