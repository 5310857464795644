/*
 * Keeps the current_stock of one catalog table, products or modifiers, consistent across a group
 * of tills by exchanging records through LanGroupReplicaStore. SQLite triggers turn each local
 * stock change into a running delta per scope and code. capture publishes those deltas as
 * stock-origin records, along with pending counts. apply folds every origin's delta onto the
 * latest count or base quantity and writes the result back while triggers are suspended. The
 * singleton group_stock_meta row holds scope, device, generation, the suspended flag and the last
 * applied sequence, and capture, apply and configurationApplied do nothing until bind or bootstrap
 * sets a scope.
 */
package com.dratebex.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dratebex.LanGroupReplicaPolicy;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GroupStockStore {
    private final SQLiteDatabase db;
    /**
     * Catalog table whose current_stock is tracked: products when the constructor flag is true,
     * otherwise modifiers.
     */
    private final String table;
    private final String codeColumn;
    /**
     * PRODUCT or MODIFIER; it goes into item keys and payloads so that records from the two tables
     * stay apart.
     */
    private final String kind;
    public GroupStockStore(SQLiteDatabase database, boolean products) {
        db=database; table=products?"products":"modifiers"; codeColumn=products?"plu_code":"modifier_code";
        kind=products?"PRODUCT":"MODIFIER";
        // The CHECK forces a single row with id 1, and every store on this database reads and
        // writes that same row, so scope, device, generation and the suspended flag are shared.
        db.execSQL("CREATE TABLE IF NOT EXISTS group_stock_meta(id INTEGER PRIMARY KEY CHECK(id=1),scope TEXT NOT NULL DEFAULT '',device TEXT NOT NULL DEFAULT '',generation TEXT NOT NULL,suspended INTEGER NOT NULL DEFAULT 0,replica_generation TEXT NOT NULL DEFAULT '',applied_sequence INTEGER NOT NULL DEFAULT 0)");
        // A generation is drawn only when the row is first created, because INSERT OR IGNORE keeps
        // the existing row on later constructions.
        db.execSQL("INSERT OR IGNORE INTO group_stock_meta(id,generation) VALUES(1,?)", new Object[]{UUID.randomUUID().toString()});
        // delta is the net local change since seeding, seen_qty is the last quantity the triggers
        // or apply observed, seq counts local changes, and published_seq is the last seq handed to
        // the replica store; its default of -1 makes every new row pending.
        db.execSQL("CREATE TABLE IF NOT EXISTS group_stock_items(scope TEXT NOT NULL,code TEXT NOT NULL,initial_qty REAL NOT NULL,delta REAL NOT NULL DEFAULT 0,seen_qty REAL NOT NULL,seed INTEGER NOT NULL DEFAULT 1,seq INTEGER NOT NULL DEFAULT 0,published_seq INTEGER NOT NULL DEFAULT -1,PRIMARY KEY(scope,code))");
        // Locally produced stock counts; a published_revision different from revision marks a
        // count that capture has not sent yet.
        db.execSQL("CREATE TABLE IF NOT EXISTS group_stock_counts(scope TEXT NOT NULL,code TEXT NOT NULL,revision INTEGER NOT NULL,payload TEXT NOT NULL,published_revision INTEGER NOT NULL DEFAULT -1,PRIMARY KEY(scope,code))");
        // Codes are trimmed and uppercased, so ' ab ' and 'AB' map to the same item row.
        String scope="(SELECT scope FROM group_stock_meta WHERE id=1)"; String code="UPPER(TRIM(NEW."+codeColumn+"))";
        // Tracking is on only while not suspended and a scope is bound. For example, with seen_qty
        // 10, an update to 7 gives delta -3, seen_qty 7 and seq+1, and a repeat update to 7
        // changes nothing.
        String enabled="(SELECT suspended=0 AND scope<>'' FROM group_stock_meta WHERE id=1)";
        // Triggers accumulate local stock changes as a delta per item while tracking is bound and not suspended.
        db.execSQL("CREATE TRIGGER IF NOT EXISTS group_stock_update AFTER UPDATE OF current_stock,"+codeColumn+" ON "+table+" WHEN "+enabled+" BEGIN INSERT OR IGNORE INTO group_stock_items(scope,code,initial_qty,seen_qty) VALUES("+scope+","+code+",OLD.current_stock,OLD.current_stock); UPDATE group_stock_items SET delta=delta+NEW.current_stock-seen_qty,seen_qty=NEW.current_stock,seq=seq+1 WHERE scope="+scope+" AND code="+code+" AND seen_qty<>NEW.current_stock; END");
        // A new catalog row is seeded with its own stock, so its delta moves only if an item with
        // that code already existed with a different seen_qty.
        db.execSQL("CREATE TRIGGER IF NOT EXISTS group_stock_insert AFTER INSERT ON "+table+" WHEN "+enabled+" BEGIN INSERT OR IGNORE INTO group_stock_items(scope,code,initial_qty,seen_qty) VALUES("+scope+","+code+",NEW.current_stock,NEW.current_stock); UPDATE group_stock_items SET delta=delta+NEW.current_stock-seen_qty,seen_qty=NEW.current_stock,seq=seq+1 WHERE scope="+scope+" AND code="+code+" AND seen_qty<>NEW.current_stock; END");
    }
    /**
     * Reads one column of row 1 as text; integer columns such as applied_sequence come back as
     * decimal strings.
     */
    private String meta(String column){try(Cursor row=db.rawQuery("SELECT "+column+" FROM group_stock_meta WHERE id=1",null)){row.moveToFirst();return row.getString(0);}}
    /**
     * Rebinding only resets applied_sequence and seeds missing items; unlike bootstrap, it keeps
     * the generation and the existing item history.
     */
    public void bind(String scope,String device){if(!scope.equals(meta("scope"))||!device.equals(meta("device"))){db.beginTransaction(); try{db.execSQL("UPDATE group_stock_meta SET scope=?,device=?,applied_sequence=0 WHERE id=1",new Object[]{scope,device});seed(scope,true);db.setTransactionSuccessful();}finally{db.endTransaction();}}}
    /**
     * Adds items only for non-blank codes not yet tracked, with initial and seen set to current
     * stock; the seed flag records whether the call was a bootstrap.
     */
    private void seed(String scope,boolean bootstrap){db.execSQL("INSERT OR IGNORE INTO group_stock_items(scope,code,initial_qty,seen_qty,seed) SELECT ?,UPPER(TRIM("+codeColumn+")),current_stock,current_stock,? FROM "+table+" WHERE TRIM("+codeColumn+")<>''",new Object[]{scope,bootstrap?1:0});}
    /**
     * apply also calls this to turn tracking off while it writes merged quantities.
     */
    public void suspend(boolean suspended){db.execSQL("UPDATE group_stock_meta SET suspended=? WHERE id=1",new Object[]{suspended?1:0});}
    /**
     * Drops the scope's items and counts and draws a new generation, so every origin key changes;
     * clearing replica_generation makes the next capture mark everything unpublished.
     */
    public void bootstrap(String scope,String device){db.beginTransaction(); try{db.delete("group_stock_items","scope=?",new String[]{scope});db.delete("group_stock_counts","scope=?",new String[]{scope});db.execSQL("UPDATE group_stock_meta SET scope=?,device=?,generation=?,replica_generation='',applied_sequence=0 WHERE id=1",new Object[]{scope,device,UUID.randomUUID().toString()});seed(scope,true);db.setTransactionSuccessful();}finally{db.endTransaction();}}
    /**
     * Only ASCII a-z are uppercased. For example, ' ab1 ' with kind PRODUCT hashes 'PRODUCT:AB1'.
     */
    public static String itemKey(String kind,String code){StringBuilder n=new StringBuilder();for(char ch:code.trim().toCharArray())n.append(ch>='a'&&ch<='z'?(char)(ch-32):ch);return LanGroupReplicaPolicy.hash(kind+":"+n);}
    /**
     * Ties this device's origin to the current generation, so a bootstrap starts a new origin.
     */
    private String originKey(String code){return "stock-origin:"+itemKey(kind,code)+":"+meta("generation");}
    /**
     * Rejects non-finite values and magnitudes above 1e14, then writes a plain decimal without
     * trailing zeros: 100.0 becomes '100' and 2.50 becomes '2.5'.
     */
    private static String number(double value){if(!Double.isFinite(value)||Math.abs(value)>1e14)throw new IllegalStateException("Stock quantity is outside the supported range.");return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();}
    /**
     * The envelope names this device as both writer and owner and carries a hash of the canonical
     * payload.
     */
    private static JSONObject record(String scope,String key,long revision,String writer,JSONObject payload) throws JSONException{return new JSONObject().put("scope",scope).put("kind","CATALOG").put("entity_key",key).put("revision",revision).put("writer",writer).put("owner",writer).put("state","CURRENT").put("hash",LanGroupReplicaPolicy.hash(LanGroupReplicaPolicy.canonical(payload))).put("payload",payload);}
    public void capture(LanGroupReplicaStore replicas) throws JSONException{
        String scope=meta("scope"),device=meta("device"); if(scope.isEmpty())return;
        // A new replica generation means everything has to be published again.
        if(!replicas.generation().equals(meta("replica_generation"))){db.execSQL("UPDATE group_stock_items SET published_seq=-1");db.execSQL("UPDATE group_stock_counts SET published_revision=-1");db.execSQL("UPDATE group_stock_meta SET replica_generation=?,applied_sequence=0 WHERE id=1",new Object[]{replicas.generation()});}
        // A replica sequence above the local seq means this database is older than what it already
        // published, so capture stops. The 'AND seq=?' guard leaves a row pending if it changed
        // after it was read.
        try(Cursor changed=db.rawQuery("SELECT code,initial_qty,delta,seed,seq FROM group_stock_items WHERE scope=? AND seq<>published_seq",new String[]{scope})){while(changed.moveToNext()){String key=originKey(changed.getString(0));JSONObject previous=replicas.get(scope,"CATALOG",key);if(previous!=null&&previous.getJSONObject("payload").optLong("sequence")>changed.getLong(4))throw new IllegalStateException("Stock history was restored to an older copy. Reconcile stock before sharing this till.");JSONObject payload=new JSONObject().put("stock_version",1).put("item_kind",kind).put("code",changed.getString(0)).put("initial",number(changed.getDouble(1))).put("delta",number(changed.getDouble(2))).put("seed",changed.getInt(3)==1).put("sequence",changed.getLong(4));replicas.putLocal(scope,"CATALOG",key,device,device,"CURRENT",payload);db.execSQL("UPDATE group_stock_items SET published_seq=? WHERE scope=? AND code=? AND seq=?",new Object[]{changed.getLong(4),scope,changed.getString(0),changed.getLong(4)});}}
        // Counts go through merge as full records that carry their own revision, while item deltas
        // use putLocal.
        try(Cursor counts=db.rawQuery("SELECT code,revision,payload FROM group_stock_counts WHERE scope=? AND revision<>published_revision",new String[]{scope})){while(counts.moveToNext()){replicas.merge(scope,record(scope,"stock-count:"+itemKey(kind,counts.getString(0)),counts.getLong(1),device,new JSONObject(counts.getString(2))));db.execSQL("UPDATE group_stock_counts SET published_revision=? WHERE scope=? AND code=? AND revision=?",new Object[]{counts.getLong(1),scope,counts.getString(0),counts.getLong(1)});}}
    }
    /**
     * Runs after catalog configuration is applied: it seeds new items and forces the next apply to
     * run; on a non-joining till, it also turns each stock value set by the configuration into a
     * new count.
     */
    public void configurationApplied(boolean joiner,LanGroupReplicaStore replicas) throws JSONException{
        String scope=meta("scope"); if(scope.isEmpty())return;
        Set<String> created=new HashSet<>();
        // Collects codes not yet tracked; once seeded, their seen_qty equals current stock, so the
        // seen/current test below would miss them.
        if(!joiner)try(Cursor row=db.rawQuery("SELECT UPPER(TRIM(p."+codeColumn+")) FROM "+table+" p LEFT JOIN group_stock_items i ON i.scope=? AND i.code=UPPER(TRIM(p."+codeColumn+")) WHERE i.code IS NULL AND TRIM(p."+codeColumn+")<>''",new String[]{scope})){while(row.moveToNext())created.add(row.getString(0));}
        // Resetting applied_sequence makes the next apply re-merge unless the replica stock
        // sequence is itself 0.
        seed(scope,!joiner); db.execSQL("UPDATE group_stock_meta SET applied_sequence=0 WHERE id=1");
        // Each count's seen map lists every origin delta already included in its quantity, this
        // till's own delta among them. Its revision is one above the higher of the replica's and
        // the local revision: 4 and 6 give 7. REPLACE resets published_revision to -1. Every
        // joined item then gets seen_qty set to current stock.
        JSONArray records=replicas.stockRecords(scope);
        // Locally changed or newly created items get a fresh stock count recording the origin deltas it already includes.
        try(Cursor rows=db.rawQuery("SELECT i.code,i.seen_qty,p.current_stock FROM group_stock_items i JOIN "+table+" p ON UPPER(TRIM(p."+codeColumn+"))=i.code WHERE i.scope=?",new String[]{scope})){while(rows.moveToNext()){String code=rows.getString(0);double seen=rows.getDouble(1),current=rows.getDouble(2);if(!joiner&&(seen!=current||created.contains(code))){JSONObject components=components(records,kind,code);components.put(originKey(code),number(localDelta(scope,code)));String key="stock-count:"+itemKey(kind,code);JSONObject old=replicas.get(scope,"CATALOG",key);long revision=old==null?0:old.getLong("revision");try(Cursor max=db.rawQuery("SELECT revision FROM group_stock_counts WHERE scope=? AND code=?",new String[]{scope,code})){if(max.moveToFirst())revision=Math.max(revision,max.getLong(0));}db.execSQL("INSERT OR REPLACE INTO group_stock_counts(scope,code,revision,payload) VALUES(?,?,?,?)",new Object[]{scope,code,revision+1,new JSONObject().put("stock_version",1).put("item_kind",kind).put("code",code).put("quantity",number(current)).put("seen",components).toString()});}db.execSQL("UPDATE group_stock_items SET seen_qty=? WHERE scope=? AND code=?",new Object[]{current,scope,code});}}
    }
    /**
     * Replaces current_stock in incoming rows with the table's value, matched by trimmed,
     * case-insensitive code, so configuration keeps tracked stock. Rows with no local match keep
     * their own value.
     */
    public void preserveConfigurationStock(JSONArray rows,String codeField)throws JSONException{if(rows==null||meta("scope").isEmpty())return;for(int i=0;i<rows.length();i++){JSONObject row=rows.getJSONObject(i);try(Cursor current=db.rawQuery("SELECT current_stock FROM "+table+" WHERE UPPER(TRIM("+codeColumn+"))=UPPER(?)",new String[]{row.optString(codeField,row.optString("modifier_code")).trim()})){if(current.moveToFirst())row.put("current_stock",current.getDouble(0));}}}
    /**
     * Returns 0 for an item that is not tracked yet.
     */
    private double localDelta(String scope,String code){try(Cursor row=db.rawQuery("SELECT delta FROM group_stock_items WHERE scope=? AND code=?",new String[]{scope,code})){return row.moveToFirst()?row.getDouble(0):0.0;}}
    /**
     * Maps each matching version-1 stock-origin entity key to its delta string.
     */
    private static JSONObject components(JSONArray records,String kind,String code)throws JSONException{JSONObject out=new JSONObject();for(int i=0;i<records.length();i++){JSONObject r=records.getJSONObject(i),p=r.getJSONObject("payload");if(r.getString("entity_key").startsWith("stock-origin:")&&p.optInt("stock_version")==1&&kind.equals(p.optString("item_kind"))&&code.equals(p.optString("code")))out.put(r.getString("entity_key"),p.getString("delta"));}return out;}
    public void apply(LanGroupReplicaStore replicas) throws JSONException{
        // An unchanged stock sequence means nothing new has arrived since the last apply.
        String scope=meta("scope"); if(scope.isEmpty())return; long sequence=replicas.stockSequence(scope); if(sequence==Long.parseLong(meta("applied_sequence")))return;
        JSONArray records=replicas.stockRecords(scope);
        Map<String,JSONObject> deltas=new HashMap<>();
        // Groups this kind's stock-origin deltas by code, as a map from origin key to delta
        // string.
        for(int i=0;i<records.length();i++){JSONObject r=records.getJSONObject(i),p=r.getJSONObject("payload");if(r.getString("entity_key").startsWith("stock-origin:")&&kind.equals(p.optString("item_kind"))){String code=p.getString("code");JSONObject d=deltas.get(code);if(d==null){d=new JSONObject();deltas.put(code,d);}d.put(r.getString("entity_key"),p.getString("delta"));}}
        // Triggers are suspended so that writing merged quantities is not recorded as a local change.
        db.beginTransaction(); try{suspend(true);
        // The merge takes the count quantity, or the base when no count exists, and adds each
        // origin's current delta minus the delta that the count already saw. This till's own delta
        // comes from the local table. For example, quantity 20 with seen {A:-2}, A now at -5 and
        // an unseen own delta of 1 gives 20-3+1=18. Items with neither record are skipped. A throw
        // here rolls back the whole transaction, suspend(true) included.
        try(Cursor local=db.rawQuery("SELECT code,seq FROM group_stock_items WHERE scope=?",new String[]{scope})){while(local.moveToNext()){String code=local.getString(0),key=itemKey(kind,code);JSONObject count=replicas.get(scope,"CATALOG","stock-count:"+key),base=replicas.get(scope,"CATALOG","stock-base:"+key);JSONObject own=replicas.get(scope,"CATALOG",originKey(code));if(own!=null&&own.getJSONObject("payload").optLong("sequence")>local.getLong(1))throw new IllegalStateException("Stock history was restored to an older copy. Reconcile stock before sharing this till.");if(count==null&&base==null)continue;JSONObject model=count!=null?count:base,payload=model.getJSONObject("payload"),seen=payload.optJSONObject("seen");BigDecimal merged=new BigDecimal(payload.getString("quantity"));JSONObject all=deltas.get(code);if(all==null)all=new JSONObject();all.put(originKey(code),number(localDelta(scope,code)));for(Iterator<String> it=all.keys();it.hasNext();){String origin=it.next();merged=merged.add(new BigDecimal(all.getString(origin))).subtract(new BigDecimal(seen==null?"0":seen.optString(origin,"0")));}double display=merged.doubleValue();number(display);db.execSQL("UPDATE "+table+" SET current_stock=? WHERE UPPER(TRIM("+codeColumn+"))=? AND current_stock<>?",new Object[]{display,code,display});db.execSQL("UPDATE group_stock_items SET seen_qty=? WHERE scope=? AND code=?",new Object[]{display,scope,code});}}
        // The applied sequence and the re-enabled triggers commit together with the merged
        // quantities.
        db.execSQL("UPDATE group_stock_meta SET applied_sequence=? WHERE id=1",new Object[]{sequence});suspend(false);db.setTransactionSuccessful();}finally{db.endTransaction();}
    }
}
