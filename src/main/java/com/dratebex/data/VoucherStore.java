/*
 * Keeps voucher requests sent to a remote voucher service, a revision-checked cache of voucher
 * records, and the bill tenders that applied redemptions create. prepare queues a PENDING request,
 * pending(scope) lists what still needs sending, and complete settles a request from the service
 * reply, adding a voucher tender for redeems. credits, release and importCredits work on APPLIED
 * redemptions, while cache, capture and applyCopies move voucher records between the cache and a
 * LanGroupReplicaStore. The request states used here are PENDING, REJECTED, APPLIED, ACK and
 * RELEASED.
 */
package com.dratebex.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dratebex.GroupChangeBus;
import com.dratebex.LanGroupReplicaPolicy;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VoucherStore {
  private final SQLiteDatabase db;
  public VoucherStore(SQLiteDatabase db) {
    this.db = db;
    db.execSQL("CREATE TABLE IF NOT EXISTS voucher_requests(request_key TEXT PRIMARY KEY,"
      + "scope TEXT NOT NULL,bill_id INTEGER NOT NULL,action TEXT NOT NULL,code TEXT NOT NULL,"
      + "amount_pence INTEGER NOT NULL,parent_key TEXT NOT NULL DEFAULT '',"
      + "payload TEXT NOT NULL,state TEXT NOT NULL DEFAULT 'PENDING',"
      + "tender_id INTEGER NOT NULL DEFAULT 0,error TEXT NOT NULL DEFAULT '')");
    db.execSQL("CREATE TABLE IF NOT EXISTS voucher_cache(scope TEXT NOT NULL,"
      + "voucher_id INTEGER NOT NULL,revision INTEGER NOT NULL,payload TEXT NOT NULL,"
      + "PRIMARY KEY(scope,voucher_id))");
    db.execSQL("CREATE TABLE IF NOT EXISTS voucher_refund_drafts(bill_id INTEGER PRIMARY KEY,"
      + "original_key TEXT NOT NULL,original_sale_id INTEGER NOT NULL,"
      + "original_sale_no INTEGER NOT NULL)");
  }
  /**
   * Checks every scope, so one unsettled request on a bill blocks further voucher work on that
   * bill.
   */
  public boolean pending(int bill) {
    try (Cursor c = db.rawQuery("SELECT 1 FROM voucher_requests WHERE bill_id=? AND state='PENDING' LIMIT 1",
        new String[]{bill+""})) { return c.moveToFirst(); }
  }
  public boolean hasCredit(int bill) {
    try (Cursor c = db.rawQuery("SELECT 1 FROM voucher_requests WHERE bill_id=? AND action='voucher_redeem' AND state='APPLIED' LIMIT 1",
        new String[]{bill+""})) { return c.moveToFirst(); }
  }
  /**
   * Only one pending request per bill is allowed; the returned payload is what gets sent, and its
   * request_key is the primary key later used to match the reply.
   */
  public JSONObject prepare(String scope,String action,int bill,String code,long amount,
      String currency,String parent) throws JSONException {
    if (scope.isEmpty() || bill < 1 || amount < 1)
      throw new IllegalStateException("Connect this till to its location and add items first.");
    if (pending(bill)) throw new IllegalStateException("A voucher request is pending. Check its result before continuing.");
    String key = UUID.randomUUID().toString();
    JSONObject p = new JSONObject().put("action",action).put("code",code)
      .put("local_bill_id",bill).put("amount_pence",amount).put("currency_code",currency)
      .put("parent_key",parent).put("request_key",key);
    db.execSQL("INSERT INTO voucher_requests(request_key,scope,bill_id,action,code,amount_pence,parent_key,payload) VALUES(?,?,?,?,?,?,?,?)",
      new Object[]{key,scope,bill,action,code,amount,parent,p.toString()});
    return p;
  }
  /**
   * Rows come back in insertion order (rowid).
   */
  public JSONArray pending(String scope) throws JSONException {
    JSONArray r=new JSONArray();
    try (Cursor c=db.rawQuery("SELECT payload FROM voucher_requests WHERE scope=? AND state='PENDING' ORDER BY rowid",new String[]{scope}))
    { while(c.moveToNext()) r.put(new JSONObject(c.getString(0))); }
    return r;
  }
  /**
   * Stores a voucher only if its revision is higher than the cached one; an equal or older
   * revision is ignored, as is an empty scope.
   */
  public void cache(String scope,JSONObject v) throws JSONException {
    if(scope.isEmpty())return;
    long id=v.getLong("id"),rev=v.getLong("revision");
    try(Cursor c=db.rawQuery("SELECT revision FROM voucher_cache WHERE scope=? AND voucher_id=?",new String[]{scope,id+""}))
    { if(c.moveToFirst()&&c.getLong(0)>=rev)return;}
    db.execSQL("INSERT OR REPLACE INTO voucher_cache(scope,voucher_id,revision,payload) VALUES(?,?,?,?)",new Object[]{scope,id,rev,v.toString()});
  }
  public void capture(String scope,LanGroupReplicaStore replicas)throws JSONException{
    // The status field is removed before the payload is hashed and merged, so each replica record,
    // under entity key voucher:<id> with the cached revision, carries the voucher data without its
    // status.
    try(Cursor c=db.rawQuery("SELECT voucher_id,revision,payload FROM voucher_cache WHERE scope=?",new String[]{scope}))
    {while(c.moveToNext()){JSONObject p=new JSONObject(c.getString(2));p.remove("status");
      replicas.merge(scope,new JSONObject().put("scope",scope).put("kind","CATALOG")
      .put("entity_key","voucher:"+c.getLong(0)).put("revision",c.getLong(1))
      .put("writer","voucher-authority").put("owner","voucher-authority")
      .put("state","CURRENT").put("payload",p).put("hash",LanGroupReplicaPolicy.hash(LanGroupReplicaPolicy.canonical(p))));}}
  }
  public void applyCopies(String scope,LanGroupReplicaStore replicas)throws JSONException{
    JSONArray r=replicas.voucherRecords(scope);
    // Goes through cache so replicated copies obey the same revision rule.
    for(int i=0;i<r.length();i++) cache(scope,r.getJSONObject(i).getJSONObject("payload"));
  }
  /**
   * Runs in one transaction; a thrown exception ends it without setTransactionSuccessful, so the
   * request stays PENDING for a later retry.
   */
  public void complete(String scope,JSONObject request,JSONObject res) throws JSONException {
    String key=request.getString("request_key"); db.beginTransaction();
    try (Cursor c=db.rawQuery("SELECT state,action,bill_id,amount_pence FROM voucher_requests WHERE request_key=? AND scope=?",new String[]{key,scope})) {
      // A missing or already settled request is a no-op, so a repeated reply changes nothing, and
      // GroupChangeBus is not notified on this path.
      if(!c.moveToFirst()||!"PENDING".equals(c.getString(0))){db.setTransactionSuccessful();return;}
      // A failed reply marks the request REJECTED only when it flags rejection and echoes both the
      // key and the amount; any other failure leaves it PENDING.
      if(!res.optBoolean("ok")){if(res.optBoolean("voucher_request_rejected")&&key.equals(res.optString("request_key"))&&res.optLong("amount_pence")==c.getLong(3)) db.execSQL("UPDATE voucher_requests SET state='REJECTED',error=? WHERE request_key=?",new Object[]{res.optString("message"),key}); db.setTransactionSuccessful();return;}
      if(!key.equals(res.optString("request_key"))||res.optLong("amount_pence")!=c.getLong(3))throw new IllegalStateException("Voucher confirmation does not match the saved request."); int bill=c.getInt(2); String action=c.getString(1); long tender=0;
      // A redeem needs the bill to be OPEN or STORED with enough left to pay: a total of 12.50
      // less 5.00 in tenders leaves 750 pence, which covers a 500 pence voucher. The tender amount
      // is stored in currency units (pence / 100), and its row id is kept as tender_id.
      if(action.equals("voucher_redeem")){try(Cursor b=db.rawQuery("SELECT status,total-COALESCE((SELECT SUM(amount) FROM bill_tenders WHERE bill_id=b.id),0) FROM bills b WHERE id=?",new String[]{bill+""})){if(!(b.moveToFirst()&&("OPEN".equals(b.getString(0))||"STORED".equals(b.getString(0)))&&Math.round(b.getDouble(1)*100)>=c.getLong(3)))throw new IllegalStateException("Voucher accepted but the bill changed. Keep this request pending for recovery.");}db.execSQL("INSERT INTO bill_tenders(bill_id,tender_code,tender_caption,amount) VALUES(?,'TENDER_VOUCHER',?,?)",new Object[]{bill,"Voucher "+request.getString("code"),c.getLong(3)/100.0});try(Cursor id=db.rawQuery("SELECT last_insert_rowid()",null)){id.moveToFirst();tender=id.getLong(0);}}
      // Redeems become APPLIED with their tender; other actions become ACK with tender_id 0.
      db.execSQL("UPDATE voucher_requests SET state=?,tender_id=? WHERE request_key=?",new Object[]{action.equals("voucher_redeem")?"APPLIED":"ACK",tender,key}); if(res.optJSONObject("voucher")!=null)cache(scope,res.getJSONObject("voucher")); db.setTransactionSuccessful();
    } finally{db.endTransaction();}
    GroupChangeBus.changed();
  }
  /**
   * refundable_pence is the redeemed amount minus all non-rejected refunds and releases that name
   * it as parent, floored at 0; for example, 1000 redeemed with a 300 refund and a rejected 200
   * release gives 700.
   */
  public JSONArray credits(int bill)throws JSONException{
    JSONArray r=new JSONArray();
    try(Cursor c=db.rawQuery("SELECT payload,request_key,amount_pence,scope,tender_id FROM voucher_requests WHERE bill_id=? AND action='voucher_redeem' AND state='APPLIED'",new String[]{bill+""}))
    {while(c.moveToNext()){JSONObject o=new JSONObject(c.getString(0));long used;try(Cursor u=db.rawQuery("SELECT COALESCE(SUM(amount_pence),0) FROM voucher_requests WHERE parent_key=? AND action IN ('voucher_refund','voucher_release') AND state<>'REJECTED'",new String[]{c.getString(1)}))
    {u.moveToFirst();used=u.getLong(0);}o.put("refundable_pence",Math.max(0,c.getLong(2)-used)).put("scope",c.getString(3)).put("tender_id",c.getLong(4));r.put(o);}}
    return r;
  }
  /**
   * Undoes every applied voucher on the bill in one transaction, and a credit from another scope
   * rolls all of it back. Each remaining refundable amount is queued as a PENDING voucher_release
   * child, the tender row is deleted and the redemption is marked RELEASED, so it no longer counts
   * in credits or hasCredit.
   */
  public void release(String scope,int bill)throws JSONException{
    if(pending(bill))throw new IllegalStateException("Check the pending voucher result before cancelling.");db.beginTransaction();try{JSONArray cr=credits(bill);for(int i=0;i<cr.length();i++){JSONObject c=cr.getJSONObject(i);if(!scope.equals(c.getString("scope")))throw new IllegalStateException("Return to the original voucher location and till group.");long a=c.getLong("refundable_pence");if(a>0){String key=UUID.randomUUID().toString();db.execSQL("INSERT INTO voucher_requests(request_key,scope,bill_id,action,code,amount_pence,parent_key,payload) VALUES(?,?,?,'voucher_release',?,?,?,?)",new Object[]{key,scope,bill,c.getString("code"),a,c.getString("request_key"),new JSONObject(c.toString()).put("action","voucher_release").put("parent_key",c.getString("request_key")).put("request_key",key).put("amount_pence",a).toString()});}db.execSQL("DELETE FROM bill_tenders WHERE id=?",new Object[]{c.getLong("tender_id")});db.execSQL("UPDATE voucher_requests SET state='RELEASED' WHERE request_key=?",new Object[]{c.getString("request_key")});}db.setTransactionSuccessful();}finally{db.endTransaction();}GroupChangeBus.changed();
  }
  /**
   * Re-creates APPLIED redemptions for vouchers moved onto this bill by matching each one to an
   * existing voucher tender with the same caption and an amount within 0.001. The used set gives
   * each row a different tender, taking the lowest unclaimed id, so two equal vouchers bind to two
   * tenders; a row without a free match throws. Existing rows with the same request_key are
   * replaced.
   */
  public void importCredits(String scope,int bill,JSONArray rows)throws JSONException{
    if(rows==null)return;Set<Long>used=new HashSet<>();
    for(int i=0;i<rows.length();i++){JSONObject c=new JSONObject(rows.getJSONObject(i).toString());if(!scope.equals(c.optString("scope")))throw new IllegalStateException("Voucher belongs to another location or till group.");long tenderId=0;try(Cursor t=db.rawQuery("SELECT id FROM bill_tenders WHERE bill_id=? AND tender_code='TENDER_VOUCHER' AND tender_caption=? AND ABS(amount-?)<0.001 ORDER BY id",new String[]{bill+"","Voucher "+c.getString("code"),""+c.getLong("amount_pence")/100.0}))
    {while(t.moveToNext()){if(used.add(t.getLong(0))){tenderId=t.getLong(0);break;}}}if(tenderId==0)throw new IllegalStateException("Transferred voucher tender is missing.");c.put("local_bill_id",bill);db.execSQL("INSERT OR REPLACE INTO voucher_requests(request_key,scope,bill_id,action,code,amount_pence,parent_key,payload,state,tender_id) VALUES(?,?,?,'voucher_redeem',?,?,'',?,'APPLIED',?)",new Object[]{c.getString("request_key"),scope,bill,c.getString("code"),c.getLong("amount_pence"),c.toString(),tenderId});}
  }
}
