/*
 * Shows the restaurant floor plan as a canvas of tables for each area and hands a chosen table,
 * bill, takeaway check, shared order or booking assignment back to the caller through setResult
 * and finish. Intent extras pick the mode: layout editing, booking assignment, choosing a table to
 * store an order, or plain table selection. build() reloads table summaries, shared orders and
 * pending new tables, then rebuilds the whole view tree from the in-memory plan JSON. Editor
 * actions change that JSON and set dirty until it is saved. Outside editing and booking mode, a
 * main-thread poll every two seconds rebuilds only when a hash of the loaded state changes, and
 * the inner PlanCanvas maps each table's fractional room coordinates onto the view.
 */
package com.dratebex;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;

import com.dratebex.data.MegalDbManager;
import com.dratebex.model.Models;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloorPlanActivity extends androidx.activity.ComponentActivity {
    /**
     * IMAGE is the request code that links the background picker started in build() to
     * onActivityResult. db is opened in onCreate and closed in onDestroy.
     */
    private static final int IMAGE = 710; private MegalDbManager db;
    /**
     * plan is the whole floor plan with an "areas" array. room is the area on screen and roomIndex
     * is its position in that array; build() and the spinner listener keep the two in step. dirty
     * marks plan changes that have not been saved.
     */
    private JSONObject plan, room; private int roomIndex; private boolean editing, dirty,selectingStoreTable; private Spinner rooms;
    /**
     * tables maps a table id to its summary. It is refilled by each build() and also holds unsaved
     * tables from "_new_tables". A placed table with no entry here is neither drawn nor listed.
     */
    private LinearLayout tools,root; private PlanCanvas canvas; private final Map<Integer,Models.TableSummary> tables=new HashMap<>();
    /**
     * Keyed by table name, not id, so a shared order blocks or redirects any local table whose
     * name matches.
     */
    private final Map<String,JSONObject> sharedTables=new HashMap<>();
    /**
     * refreshHandler is bound to the main looper, so refreshTask and the build() it may call run
     * on the UI thread.
     */
    private JSONArray sharedOrders=new JSONArray(); private final Handler refreshHandler=new Handler(Looper.getMainLooper());
    /**
     * The safe insets are display-cutout insets in pixels. They are zero when no cutout is
     * reported.
     */
    private String lastViewState=""; private int safeInsetLeftPx,safeInsetTopPx,safeInsetRightPx,safeInsetBottomPx;
    /**
     * Set just before a print thread starts and cleared on the UI thread when it ends, so only one
     * bill prints at a time.
     */
    private boolean billPrintInProgress;
    /**
     * A non-null bookingPlan switches the screen into booking assignment mode. bookingTables
     * indexes that plan's candidate tables by id.
     */
    private JSONObject bookingPlan; private final Map<Integer,JSONObject>bookingTables=new HashMap<>();

    /**
     * Concatenates the floor plan, shared orders, takeaway checks and each table's id, bill id and
     * balance into one string and hashes it. The view is rebuilt only when that hash differs from
     * the last one shown, so unchanged polls do no layout work.
     */
    private final Runnable refreshTask=new Runnable(){public void run(){
        // Returns without reposting, so polling stops in editing or booking mode and local edits
        // are never replaced by a reload.
        if(isFinishing()||editing||bookingPlan!=null)return;
        try{
            JSONObject latest=db.loadFloorPlan(); JSONArray orders=db.sharedGroupOrders();
            StringBuilder stateBuilder=new StringBuilder(latest.toString()).append(orders.toString()); JSONArray checks=db.loadTakeawayChecks(); stateBuilder.append(checks.toString());
            stateBuilder.append(db.loadRestaurantTables().stream().map(table->table.id+":"+table.activeBillId+":"+table.balance).collect(Collectors.joining(",")));
            String state=LanGroupReplicaPolicy.hash(stateBuilder.toString());
            // Clamps the room to the last area if areas were removed elsewhere. For example,
            // roomIndex 3 with two areas left becomes 1.
            if(!state.equals(lastViewState)){lastViewState=state;plan=latest;roomIndex=Math.min(roomIndex,plan.getJSONArray("areas").length()-1);build();}
        }catch(Exception ignored){}
        // Reposts even after an exception, so a failed load is retried two seconds later.
        refreshHandler.postDelayed(this,2000L);
    }};

    /**
     * The first poll comes one second after resume. Each later poll reschedules itself.
     */
    @Override protected void onResume(){super.onResume();refreshHandler.postDelayed(refreshTask,1000L);}
    /**
     * Removes the pending poll so nothing reloads while paused. The chain restarts in onResume.
     */
    @Override protected void onPause(){refreshHandler.removeCallbacks(refreshTask);super.onPause();}
    /**
     * Cutout insets are recorded as they arrive and then applied to the root padding. Back goes
     * through requestClose so unsaved edits prompt before leaving.
     */
    @Override public void onCreate(Bundle s){super.onCreate(s);TillImmersiveMode.apply(getWindow());getWindow().getDecorView().setOnApplyWindowInsetsListener((v,in)->{updateSafeInsets(in);return in;});getOnBackPressedDispatcher().addCallback(this,new OnBackPressedCallback(true){@Override public void handleOnBackPressed(){requestClose();}});
        // Booking mode forces editing off whatever the "edit" extra says. After recreation the
        // plan is read from the cache file written by onSaveInstanceState, so unsaved edits
        // survive; otherwise it comes from the database.
        db=new MegalDbManager(this);db.initAll();editing=getIntent().getBooleanExtra("edit",false);selectingStoreTable=getIntent().getBooleanExtra("select_store_table",false);try{String bookingRaw=getIntent().getStringExtra("booking_plan");if(bookingRaw!=null){bookingPlan=new JSONObject(bookingRaw);editing=false;JSONArray candidates=bookingPlan.getJSONArray("tables");for(int i=0;i<candidates.length();i++){JSONObject t=candidates.getJSONObject(i);bookingTables.put(t.getInt("id"),t);}}plan=s!=null&&s.containsKey("plan_file")?new JSONObject(new String(Files.readAllBytes(new File(getCacheDir(),s.getString("plan_file")).toPath()),StandardCharsets.UTF_8)):db.loadFloorPlan();
            // roomIndex starts at the default area's position, then a saved room index overrides
            // it, clamped to the last area. Any failure here shows a dialog and skips build(), so
            // no layout is set.
            dirty=s!=null&&s.getBoolean("dirty");JSONArray a=plan.getJSONArray("areas");for(int i=0;i<a.length();i++)if(a.getJSONObject(i).getString("id").equals(plan.getString("default_area")))roomIndex=i;if(s!=null)roomIndex=Math.min(s.getInt("room"),a.length()-1);build();
        }catch(Exception e){error(e.getMessage());}
    }

    /**
     * Throws away and recreates the whole layout, including the spinner, toolbar and canvas. Call
     * it after any change to areas or tables. room is reassigned from roomIndex at the end.
     */
    private void build()throws JSONException{
        tables.clear();
        for(Models.TableSummary t:db.loadRestaurantTables())tables.put(t.id,t);
        // Orders without a table_name stay in sharedOrders but not in sharedTables. If two orders
        // share a name, the later one wins.
        sharedTables.clear();sharedOrders=db.sharedGroupOrders();for(int i=0;i<sharedOrders.length();i++){JSONObject order=sharedOrders.getJSONObject(i);String tableName=order.getJSONObject("payload").getJSONObject("bill").optString("table_name");if(!tableName.isEmpty())sharedTables.put(tableName,order);}
        JSONArray pending=plan.optJSONArray("_new_tables");
        // Tables added in the editor but not yet saved live in plan "_new_tables". Turning them
        // into summaries with no bill lets the canvas draw them before saving.
        if(pending!=null)for(int i=0;i<pending.length();i++){JSONObject row=pending.getJSONObject(i);Models.TableSummary pendingSummary=new Models.TableSummary();pendingSummary.id=row.getInt("id");pendingSummary.tableName=row.getString("table_name");pendingSummary.areaName=row.optString("area_name");tables.put(pendingSummary.id,pendingSummary);}
        // Padding is applied now from the last known insets and again when requestApplyInsets
        // delivers fresh ones.
        root=new LinearLayout(this);root.setOrientation(LinearLayout.VERTICAL);applyRootSafeInsets();root.setBackgroundColor(Color.rgb(240, 244, 247));setContentView(root);getWindow().getDecorView().requestApplyInsets();
        // On screens narrower than 600dp, or in booking mode, the title gets its own row above the
        // bar so the spinner and buttons fit. The spinner then shares the width with weight 1 at
        // 56dp tall.
        LinearLayout bar=new LinearLayout(this);bar.setGravity(Gravity.CENTER_VERTICAL);root.addView(bar);TextView title=new TextView(this);title.setText(bookingPlan!=null?"Assign booking table":editing?"Floorplan editor":selectingStoreTable?"Choose table to store order":"Table Plan");title.setTextSize(22);title.setTextColor(Color.BLACK);title.setSingleLine(true);title.setEllipsize(TextUtils.TruncateAt.END);boolean portraitHeader=bookingPlan!=null||getResources().getConfiguration().screenWidthDp<600;if(portraitHeader)root.addView(title,0);else bar.addView(title,new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,1));rooms=new Spinner(this);bar.addView(rooms,portraitHeader?new LinearLayout.LayoutParams(0,(int)(56*getResources().getDisplayMetrics().density),1):new LinearLayout.LayoutParams(240,ViewGroup.LayoutParams.WRAP_CONTENT));
        // Saving replaces plan with the object saveFloorPlan returns, clears dirty and rebuilds,
        // so tables and areas come back in their saved form.
        if(editing)bar.addView(button("Save",()->{try{plan=db.saveFloorPlan(plan);dirty=false;build();Toast.makeText(this,"Floorplan saved",Toast.LENGTH_SHORT).show();}catch(Exception e){error(e.getMessage());}}));
        bar.addView(button("Tables",this::chooseTable));
        bar.addView(button("Close",this::requestClose));
        // Shows the booking name, date, local time window and a colour legend that matches
        // bookingTableColor.
        if(bookingPlan!=null){TextView bookingInfo=new TextView(this);bookingInfo.setText(bookingPlan.optString("name")+" · "+bookingPlan.optString("date")+"\n"+bookingWindow()+"\nGreen: available · Red: reserved during this booking · Grey: unavailable · Blue: current table");bookingInfo.setTextSize(16);bookingInfo.setTextColor(Color.BLACK);root.addView(bookingInfo);}
        // The default area is suffixed "(default)". The adapter forces black, single-line,
        // ellipsized text in the closed spinner.
        JSONArray a=plan.getJSONArray("areas");List<String>names=new ArrayList<>();for(int i=0;i<a.length();i++)names.add(a.getJSONObject(i).getString("name")+(a.getJSONObject(i).getString("id").equals(plan.getString("default_area"))?" (default)":""));rooms.setAdapter(new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item,names){@Override public View getView(int p,View v,ViewGroup pr){TextView t=(TextView)super.getView(p,v,pr);t.setTextColor(Color.BLACK);t.setSingleLine(true);t.setEllipsize(TextUtils.TruncateAt.END);return t;}});rooms.setSelection(roomIndex);
        // The editor toolbar scrolls sideways. Set default rebuilds to refresh the spinner labels.
        // Clearing the background only reloads the canvas, because the area list is unchanged.
        tools=new LinearLayout(this);if(editing){HorizontalScrollView scroll=new HorizontalScrollView(this);scroll.addView(tools);root.addView(scroll);tools.addView(button("Add area",this::addArea));tools.addView(button("Rename area",this::renameArea));tools.addView(button("Set default",()->{try{plan.put("default_area",room.getString("id"));dirty=true;build();}catch(Exception e){error(e.getMessage());}}));tools.addView(button("Background…",()->{Intent i=new Intent(Intent.ACTION_OPEN_DOCUMENT);i.setType("image/*");i.addCategory(Intent.CATEGORY_OPENABLE);startActivityForResult(i,IMAGE);}));tools.addView(button("Clear background",()->{try{room.put("background","");dirty=true;canvas.loadBackground();}catch(Exception e){error(e.getMessage());}}));tools.addView(button("Add table",this::addTable));tools.addView(button("Takeaway checks",this::setTakeawayCount));tools.addView(button("Delete area",this::deleteArea));TextView instruction=new TextView(this);instruction.setText("Drag tables to position them. Tap a table to change its shape, size or remove its placement.");instruction.setTextColor(Color.DKGRAY);root.addView(instruction);}

        // The body takes all height left after the header rows (weight 1).
        LinearLayout body=new LinearLayout(this);root.addView(body,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0,1));
        // The canvas gets whatever width the optional side list leaves.
        canvas=new PlanCanvas();body.addView(canvas,new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,1));
        // The takeaway side list exists only in plain selection mode.
        if(!editing&&bookingPlan==null&&!selectingStoreTable){
            ScrollView scroll=new ScrollView(this);LinearLayout list=new LinearLayout(this);list.setOrientation(LinearLayout.VERTICAL);scroll.addView(list);body.addView(scroll,new LinearLayout.LayoutParams((int)(230*getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.MATCH_PARENT));
            // A counter order returns counter=true with bill 0 and table 0 through the final
            // branch of returnSelection.
            TextView heading=new TextView(this);heading.setText("Takeaway checks");heading.setTextSize(20);list.addView(heading);list.addView(button("New counter order",()->returnSelection(0,0,true)));
            // Check buttons run to takeaway_count (default 20) or the highest loaded check_number,
            // whichever is larger. For example, a count of 20 with check 25 open gives buttons T1
            // to T25.
            JSONArray checks=db.loadTakeawayChecks();int count=plan.optInt("takeaway_count",20);Map<Integer,JSONObject>remote=new HashMap<>();for(int i=0;i<checks.length();i++){JSONObject c=checks.getJSONObject(i);int n=c.getInt("check_number");remote.put(n,c);count=Math.max(count,n);}
            // A check counts as PAID when paid is within half a cent of total; total 10.00 with
            // paid 9.996 shows PAID. A free check returns counter plus check_number directly,
            // bypassing returnSelection.
            for(int n=1;n<=count;n++){JSONObject c=remote.get(n);String label="T"+n;if(c!=null){double total=c.optDouble("total"),paid=c.optDouble("paid_amount");label+=" · "+c.optString("customer_name")+"\n"+c.optString("source")+" ORDER · "+c.optString("fulfilment")+"\n"+c.optString("created_at")+" UTC\n"+money(total)+" · "+(paid+.005>=total?"PAID":"Due "+money(total-paid));}else label+=" · Available";final JSONObject check=c;final int checkNumber=n;list.addView(button(label,()->{if(check==null){setResult(RESULT_OK,new Intent().putExtra("counter",true).putExtra("check_number",checkNumber));finish();}else showCheck(check);}));}
            // Shared orders carrying a takeaway object get their own buttons labelled with the
            // other till's name.
            for(int i=0;i<sharedOrders.length();i++){JSONObject shared=sharedOrders.getJSONObject(i);JSONObject payload=shared.getJSONObject("payload");JSONObject take=payload.optJSONObject("takeaway");if(take!=null)list.addView(button("T"+take.optInt("check_number")+" · "+payload.getJSONObject("bill").optString("customer_name")+"\n"+take.optString("fulfilment")+" · "+payload.optString("till_name","Other till"),()->showSharedOrder(shared)));}
        }
        // Lists every shared order below the body, but only in plain selection mode and when at
        // least one exists.
        if(!editing&&bookingPlan==null&&!selectingStoreTable&&sharedOrders.length()>0)root.addView(button("Orders on other tills ("+sharedOrders.length()+")",this::chooseSharedOrder));
        // Changing the spinner swaps room and reloads only the background, with no rebuild.
        rooms.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){public void onItemSelected(AdapterView<?>p,View v,int i,long id){roomIndex=i;room=plan.optJSONArray("areas").optJSONObject(i);canvas.loadBackground();}public void onNothingSelected(AdapterView<?>p){}});
        // Sets room directly so the canvas has an area before any spinner callback fires.
        room=a.getJSONObject(roomIndex);canvas.loadBackground();
    }

    /**
     * Each label shows the table name (or "Order"), customer, total, and the till name, falling
     * back to owner.
     */
    private void chooseSharedOrder(){String[] options=new String[sharedOrders.length()];for(int i=0;i<options.length;i++){JSONObject item=sharedOrders.optJSONObject(i),payload=item.optJSONObject("payload"),bill=payload.optJSONObject("bill");options[i]=(bill.optString("table_name").isEmpty()?"Order":bill.optString("table_name"))+" · "+bill.optString("customer_name")+" · "+money(bill.optDouble("total"))+" · "+payload.optString("till_name",item.optString("owner"));}new AlertDialog.Builder(this).setTitle("Orders in this location and till group").setItems(options,(d,i)->showSharedOrder(sharedOrders.optJSONObject(i))).setNegativeButton("Close",null).show();}

    /**
     * Paid is the sum of tender amounts, and outstanding is floored at zero. Only STORED orders
     * offer Open Order, which returns entity_key as group_order_key; open ones carry a warning
     * instead. Printing needs a second confirmation because it uses the last received payload.
     */
    private void showSharedOrder(JSONObject row){JSONObject payload=row.optJSONObject("payload"),bill=payload.optJSONObject("bill");StringBuilder message=new StringBuilder(payload.optString("till_name",row.optString("owner"))+"\n"+bill.optString("customer_name")+"\n"+bill.optString("opened_at")+" UTC\n"+bill.optString("notes"));JSONArray lines=payload.optJSONArray("lines"),tenders=payload.optJSONArray("tenders");double paid=0;for(int i=0;i<lines.length();i++){JSONObject line=lines.optJSONObject(i);message.append("\n").append(line.optDouble("qty")).append(" × ").append(line.optString("product_name")).append("  ").append(money(line.optDouble("line_total")));}for(int i=0;i<tenders.length();i++)paid+=tenders.optJSONObject(i).optDouble("amount");message.append("\n\nTotal: ").append(money(bill.optDouble("total"))).append("\nPaid: ").append(money(paid)).append("\nOutstanding: ").append(money(Math.max(0,bill.optDouble("total")-paid)));boolean stored="STORED".equals(row.optString("state"));if(!stored)message.append("\n\nStill open on the other till. Store it or sign off there before moving it here.");AlertDialog.Builder builder=new AlertDialog.Builder(this).setTitle("Shared order").setMessage(message).setNegativeButton("Close",null);builder.setNeutralButton("Print Bill",(d,w)->new AlertDialog.Builder(this).setTitle("Print shared bill").setMessage("Print the last received copy from this till? Confirm the other till has finished adding items and synced its changes first.").setPositiveButton("Print Bill",(confirm,which)->printTableBill(0,row)).setNegativeButton("Cancel",null).show());if(stored)builder.setPositiveButton("Open Order",(d,w)->{setResult(RESULT_OK,new Intent().putExtra("group_order_key",row.optString("entity_key")));finish();});builder.show();}

    /**
     * With no shared order, the bill comes from the local snapshot for billId; otherwise from the
     * shared payload. Printing runs on a named background thread. The flag is cleared and the
     * result shown back on the UI thread, and the dialog is skipped if the activity is finishing
     * or destroyed. A failure before the thread starts never sets the flag.
     */
    private void printTableBill(int billId,JSONObject sharedOrder){if(billPrintInProgress){error("A bill is already printing.");return;}try{JSONObject payload=sharedOrder==null?db.tableBillPrintSnapshot(billId):sharedOrder.getJSONObject("payload");StoredBillPrint copy=new StoredBillPrint(payload,sharedOrder!=null);Models.ReceiptSettings settings=db.loadReceiptSettings();billPrintInProgress=true;new Thread(()->{String message;try{ReceiptPrinter.printBillReceipt(getApplicationContext(),settings,copy.bill,copy.lines,copy.tenders,copy.cards,copy.bill.balanceDue);message="Bill printed. The order remains open and unpaid amounts are unchanged.";}catch(Exception e){message="Bill print failed: "+e.getMessage();}String displayMessage=message;runOnUiThread(()->{billPrintInProgress=false;if(!isFinishing()&&!isDestroyed())error(displayMessage);});},"table-bill-print").start();}catch(Exception e){error(e.getMessage());}}

    /**
     * Reads the currency code from preferences on every call.
     */
    private String money(double n){return CurrencyProfile.format(n,db.loadPreferences().currencyCode);}
    private Button button(String text,Runnable action){Button b=new Button(this);b.setText(text);b.setAllCaps(false);b.setOnClickListener(v->action.run());return b;}
    private void error(String s){new AlertDialog.Builder(this).setMessage(s).setPositiveButton("OK",null).show();}
    /**
     * The Save click handler is replaced after the dialog is shown, so it stays open when save
     * throws. The exception message is shown and the user can correct the text, which is trimmed
     * first.
     */
    private void input(String title,String current,java.util.function.Consumer<String>save){EditText e=new EditText(this);e.setSingleLine();e.setText(current);AlertDialog d=new AlertDialog.Builder(this).setTitle(title).setView(e).setPositiveButton("Save",null).setNegativeButton("Cancel",null).create();d.setOnShowListener(x->d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v->{try{save.accept(e.getText().toString().trim());d.dismiss();}catch(Exception ex){error(ex.getMessage());}}));d.show();}
    /**
     * A new area gets a random UUID id, an empty background and no tables, and becomes the current
     * area.
     */
    private void addArea(){if(plan.optJSONArray("areas").length()>=FloorPlan.MAX_AREAS)error("You can have up to 10 areas.");else input("Area name","",n->{if(n.isEmpty()||n.length()>80)throw new IllegalArgumentException("Enter a name up to 80 characters.");try{JSONArray a=plan.getJSONArray("areas");a.put(new JSONObject().put("id",UUID.randomUUID().toString()).put("name",n).put("background","").put("tables",new JSONArray()));roomIndex=a.length()-1;dirty=true;build();}catch(JSONException e){throw new IllegalArgumentException(e);}});}
    private void renameArea(){input("Area name",room.optString("name"),n->{if(n.isEmpty()||n.length()>80)throw new IllegalArgumentException("Enter a name up to 80 characters.");try{room.put("name",n);dirty=true;build();}catch(JSONException e){throw new IllegalArgumentException(e);}});}
    /**
     * Removes only the area's layout from plan; no tables or bills are deleted here. The view
     * moves to the first area, which also becomes the default if the removed area was the default.
     */
    private void deleteArea(){if(plan.optJSONArray("areas").length()==1)error("Keep at least one area.");else new AlertDialog.Builder(this).setMessage("Remove this area's layout? Its tables and bills will be retained.").setPositiveButton("Remove layout",(d,w)->{try{String id=room.getString("id");plan.getJSONArray("areas").remove(roomIndex);roomIndex=0;if(id.equals(plan.getString("default_area")))plan.put("default_area",plan.getJSONArray("areas").getJSONObject(0).getString("id"));dirty=true;build();}catch(Exception e){error(e.getMessage());}}).setNegativeButton("Cancel",null).show();}
	    /**
	     * Non-numeric input throws NumberFormatException, which input() shows as an error. There
	     * is no rebuild; the count shows in the side list only outside editing.
	     */
	    private void setTakeawayCount(){input("Number of takeaway checks (1–1000)",String.valueOf(plan.optInt("takeaway_count",20)),v->{int n=Integer.parseInt(v);if(n<1||n>1000)throw new IllegalArgumentException("Enter 1 to 1000.");try{plan.put("takeaway_count",n);dirty=true;}catch(Exception e){throw new IllegalArgumentException(e);}});}
	    /**
	     * An exact name match reuses that table's id. Otherwise the new id is one above the
	     * largest known id (at least 1), e.g. ids 3 and 7 give 8, and it is queued in
	     * "_new_tables". The add is refused if the id is already placed in any area or the area
	     * has 200 tables. A new placement is a 0.12 square at 0.4,0.4.
	     */
	    private void addTable(){input("Table number / name","",n->{try{if(n.isEmpty()||n.length()>80)throw new IllegalArgumentException("Enter a table name up to 80 characters.");int id=0;for(Models.TableSummary t:tables.values())if(t.tableName.equals(n)){id=t.id;break;}if(id==0){id=1;for(int existing:tables.keySet())id=Math.max(id,existing+1);JSONArray pending=plan.optJSONArray("_new_tables");if(pending==null){pending=new JSONArray();plan.put("_new_tables",pending);}pending.put(new JSONObject().put("id",id).put("table_name",n).put("area_name",room.getString("name")));}JSONArray as=plan.getJSONArray("areas");for(int ai=0;ai<as.length();ai++){JSONArray ts=as.getJSONObject(ai).getJSONArray("tables");for(int ti=0;ti<ts.length();ti++)if(ts.getJSONObject(ti).getInt("id")==id)throw new IllegalArgumentException("This table is already placed in "+as.getJSONObject(ai).getString("name")+".");}if(room.getJSONArray("tables").length()>=200)throw new IllegalArgumentException("This area already has 200 tables.");room.getJSONArray("tables").put(new JSONObject().put("id",id).put("shape","square").put("x",.4).put("y",.4).put("w",.12).put("h",.12));dirty=true;build();}catch(JSONException e){throw new IllegalArgumentException(e);}});}

    /**
     * Choices 0–4 set the shape to the lower-case label. 5 and 6 scale by 1.2 or 1/1.2, clamp size
     * to 0.04..0.5, then pull x and y back inside the room. 7 removes the placement by object
     * identity. For example, w 0.45 grows to 0.54, is clamped to 0.5, and x 0.6 becomes 0.5.
     */
    private void tableOptions(JSONObject table){String[] o={"Square","Circle","Rectangle","Hexagon","Oval","Larger","Smaller","Remove from plan"};new AlertDialog.Builder(this).setTitle("Table shape / size").setItems(o,(d,w)->{try{if(w<5)table.put("shape",o[w].toLowerCase(Locale.ROOT));else if(w>=7){JSONArray a=room.getJSONArray("tables");for(int i=0;i<a.length();i++)if(a.getJSONObject(i)==table){a.remove(i);break;}}else{double factor=w==5?1.2:1/1.2,width=Math.max(.04,Math.min(.5,table.getDouble("w")*factor)),height=Math.max(.04,Math.min(.5,table.getDouble("h")*factor));table.put("w",width).put("h",height).put("x",Math.min(table.getDouble("x"),1-width)).put("y",Math.min(table.getDouble("y"),1-height));}dirty=true;canvas.invalidate();}catch(Exception e){error(e.getMessage());}}).show();}

    /**
     * starts_at and ends_at are read as UTC local date-times: the space is replaced with 'T' for
     * ISO parsing, then the time is moved to the booking's zone. Any parse or zone failure falls
     * back to the plain date.
     */
    private String bookingWindow(){if(bookingPlan==null)return "";try{ZoneId zone=ZoneId.of(bookingPlan.getString("timezone"));DateTimeFormatter formatter=DateTimeFormatter.ofPattern("dd MMM HH:mm");ZonedDateTime start=java.time.LocalDateTime.parse(bookingPlan.getString("starts_at").replace(' ','T')).atZone(ZoneOffset.UTC).withZoneSameInstant(zone),end=java.time.LocalDateTime.parse(bookingPlan.getString("ends_at").replace(' ','T')).atZone(ZoneOffset.UTC).withZoneSameInstant(zone);return start.format(formatter)+" – "+end.format(formatter)+" ("+zone+")";}catch(Exception e){return bookingPlan.optString("date");}}
    /**
     * Matches only when both the candidate and the local summary exist and their names are equal.
     * A table renamed or missing on either side therefore reads as unavailable.
     */
    private boolean bookingTableMatches(int id){JSONObject candidate=bookingTables.get(id);Models.TableSummary local=tables.get(id);return candidate!=null&&local!=null&&local.tableName.equals(candidate.optString("table_name"));}
    /**
     * Checks run in order: mismatch, reserved, too small, currently assigned, then available.
     */
    private String bookingTableStatus(int id){JSONObject candidate=bookingTables.get(id);if(!bookingTableMatches(id))return "Unavailable — sync table configuration";if(candidate.optBoolean("reserved"))return "Reserved for this booking time";if(candidate.optBoolean("too_small"))return "Not enough seats";JSONObject assignment=bookingPlan.optJSONObject("assignment");return assignment!=null&&assignment.optInt("table_id")==id?"Currently assigned":"Available";}
    /**
     * Colours follow the same order of checks as bookingTableStatus.
     */
    private int bookingTableColor(int id){JSONObject candidate=bookingTables.get(id);if(!bookingTableMatches(id))return Color.LTGRAY;if(candidate.optBoolean("reserved"))return Color.rgb(245,150,150);if(candidate.optBoolean("too_small"))return Color.LTGRAY;JSONObject assignment=bookingPlan.optJSONObject("assignment");return assignment!=null&&assignment.optInt("table_id")==id?Color.rgb(130,185,245):Color.rgb(168,225,180);}
    /**
     * Booking mode lists every known table with its status, placed or not. Otherwise it lists the
     * current area's placed tables that have summaries, with their balance if a bill is open. In
     * the editor a pick opens tableOptions instead of returning.
     */
    private void chooseTable(){if(bookingPlan!=null){List<Integer>ids=new ArrayList<>();List<String>options=new ArrayList<>();for(Models.TableSummary table:tables.values()){ids.add(table.id);options.add(table.tableName+" · "+bookingTableStatus(table.id));}new AlertDialog.Builder(this).setTitle("Tables for "+bookingPlan.optString("date")).setItems(options.toArray(new String[0]),(d,which)->returnSelection(0,ids.get(which),false)).setNegativeButton("Close",null).show();return;}JSONArray a=room.optJSONArray("tables");List<JSONObject>items=new ArrayList<>();List<String>names=new ArrayList<>();for(int i=0;i<a.length();i++){JSONObject o=a.optJSONObject(i);Models.TableSummary t=tables.get(o.optInt("id"));if(t!=null){items.add(o);names.add(t.tableName+(t.activeBillId>0?" · "+money(t.balance):" · Available"));}}new AlertDialog.Builder(this).setTitle(room.optString("name")+" tables").setItems(names.toArray(new String[0]),(d,i)->{JSONObject o=items.get(i);if(editing)tableOptions(o);else{Models.TableSummary t=tables.get(o.optInt("id"));returnSelection(t.activeBillId,t.id,false);}}).setNegativeButton("Close",null).show();}
    private void returnSelection(int billId,int tableId,boolean counter){
        // Needs the candidate's "available" flag as well as a name match; otherwise the status
        // text is shown as the error. Confirming returns table_id and the booking plan JSON.
        if(bookingPlan!=null){JSONObject candidate=bookingTables.get(tableId);if(!bookingTableMatches(tableId)||!candidate.optBoolean("available")){error(bookingTableStatus(tableId));return;}new AlertDialog.Builder(this).setTitle(candidate.optString("table_name")).setMessage("Assign "+bookingPlan.optString("name")+" on "+bookingPlan.optString("date")+"?\n"+bookingWindow()+"\nAny deposit stays with this booking.").setPositiveButton("Assign booking to this table",(d,w)->{setResult(RESULT_OK,new Intent().putExtra("table_id",tableId).putExtra("booking_plan",bookingPlan.toString()));finish();}).setNegativeButton("Cancel",null).show();return;}
        Models.TableSummary selected=tables.get(tableId);
        // The target must exist, not be a counter order, hold no bill other than the one being
        // stored, and carry no shared order.
        if(selectingStoreTable){int storeBillId=getIntent().getIntExtra("store_bill_id",0);if(selected==null||counter){error("Choose a table for this order.");return;}if((selected.activeBillId>0&&selected.activeBillId!=storeBillId)||sharedTables.containsKey(selected.tableName))error("That table already has an order. Choose an available table.");else{setResult(RESULT_OK,new Intent().putExtra("table_id",tableId).putExtra("store_bill_id",storeBillId).putExtra("store_clerk_id",getIntent().getIntExtra("store_clerk_id",0)));finish();}return;}
        // A table busy on another till shows that order instead of opening locally.
        if(selected!=null&&sharedTables.containsKey(selected.tableName)){showSharedOrder(sharedTables.get(selected.tableName));return;}
        // A null summary means the bill disappeared since the last load. Otherwise a dialog offers
        // opening the order or printing its bill.
        if(selected!=null&&billId>0){Models.BillSummary summary=db.loadBillSummary(billId);if(summary==null){error("This order is no longer available. Reopen the table plan.");return;}new AlertDialog.Builder(this).setTitle(selected.tableName).setMessage((summary.customerName.isEmpty()?"":summary.customerName+"\n")+(summary.covers>0?"Covers: "+summary.covers+"\n":"")+"Total: "+money(summary.total)+"\nOutstanding: "+money(summary.balanceDue)).setPositiveButton("Open Order",(d,w)->{setResult(RESULT_OK,new Intent().putExtra("bill_id",billId).putExtra("table_id",tableId));finish();}).setNeutralButton("Print Bill",(d,w)->printTableBill(billId,null)).setNegativeButton("Cancel",null).show();return;}
        // Free tables and counter orders return at once. showCheck also lands here with table 0,
        // which has no summary, so bill_id comes back with table_id 0.
        setResult(RESULT_OK,new Intent().putExtra("bill_id",billId).putExtra("table_id",tableId).putExtra("counter",counter));finish();
    }

    /**
     * Lines come from the local bill_id. Only ONLINE checks get the neutral "Edit / refund" label;
     * others pass a null label, so that button is not shown.
     */
    private void showCheck(JSONObject c){StringBuilder m=new StringBuilder(c.optString("source")+" ORDER · "+c.optString("fulfilment")+"\n"+c.optString("customer_name")+"\n"+c.optString("created_at")+" UTC\n"+c.optString("notes"));for(Models.BillLine l:db.loadBillLines(c.optInt("bill_id")))m.append("\n").append(l.qty).append(" × ").append(l.productName).append("  ").append(money(l.lineTotal));m.append("\n\nTotal: ").append(money(c.optDouble("total"))).append("\nPaid: ").append(money(c.optDouble("paid_amount"))).append("\nOutstanding: ").append(money(Math.max(0,c.optDouble("total")-c.optDouble("paid_amount"))));new AlertDialog.Builder(this).setTitle("T"+c.optInt("check_number")).setMessage(m).setNeutralButton("ONLINE".equals(c.optString("source"))?"Edit / refund":null,(d,w)->{setResult(RESULT_OK,new Intent().putExtra("bill_id",c.optInt("bill_id")).putExtra("online_actions",true));finish();}).setPositiveButton("Open Order",(d,w)->returnSelection(c.optInt("bill_id"),0,false)).setNegativeButton("Close",null).show();}

    // Accepts only BMP, JPEG or PNG signatures, then downsamples and recompresses to a small JPEG data URI.
    @Override protected void onActivityResult(int requestCode,int resultCode,Intent result){super.onActivityResult(requestCode,resultCode,result);if(requestCode==IMAGE&&resultCode==RESULT_OK&&result!=null)try(InputStream input=getContentResolver().openInputStream(result.getData());ByteArrayOutputStream out=new ByteArrayOutputStream()){byte[] b=new byte[8192];for(int n;(n=input.read(b))!=-1;){out.write(b,0,n);if(out.size()>12*1024*1024)throw new IOException("Choose an image under 12 MB.");}byte[] data=out.toByteArray();if(data.length>12*1024*1024)throw new IOException("Choose an image under 12 MB.");boolean supportedFormat=data.length>8&&((data[0]=='B'&&data[1]=='M')||((data[0]&255)==255&&(data[1]&255)==216)||((data[0]&255)==137&&data[1]=='P'&&data[2]=='N'&&data[3]=='G'));if(!supportedFormat)throw new IOException("Choose a BMP, JPG or PNG file.");BitmapFactory.Options bounds=new BitmapFactory.Options();bounds.inJustDecodeBounds=true;BitmapFactory.decodeByteArray(data,0,data.length,bounds);bounds.inSampleSize=1;while(Math.max(bounds.outWidth,bounds.outHeight)/bounds.inSampleSize>1600)bounds.inSampleSize*=2;bounds.inJustDecodeBounds=false;Bitmap bitmap=BitmapFactory.decodeByteArray(data,0,data.length,bounds);if(bitmap==null)throw new IOException("This image could not be read.");ByteArrayOutputStream jpg=new ByteArrayOutputStream();int quality=85;do{jpg.reset();bitmap.compress(Bitmap.CompressFormat.JPEG,quality,jpg);quality-=10;}while(jpg.size()>115000&&quality>=15);bitmap.recycle();if(jpg.size()>115000)throw new IOException("Please choose a smaller or simpler floorplan image.");room.put("background","data:image/jpeg;base64,"+Base64.encodeToString(jpg.toByteArray(),Base64.NO_WRAP));dirty=true;canvas.loadBackground();}catch(Exception e){error(e.getMessage());}}
    /**
     * The plan goes to a fixed cache file because it can hold large base64 backgrounds. If writing
     * fails, "plan_file" is left out and onCreate reloads from the database, losing unsaved edits.
     */
    @Override protected void onSaveInstanceState(Bundle s){super.onSaveInstanceState(s);try{String file="floorplan-editor-state.json";Files.write(new File(getCacheDir(),file).toPath(),plan.toString().getBytes(StandardCharsets.UTF_8));s.putString("plan_file",file);}catch(IOException ignored){}s.putInt("room",roomIndex);s.putBoolean("dirty",dirty);}
    /**
     * Prompts only when editing with unsaved changes. If saving fails, the error is shown and the
     * screen stays open.
     */
    private void requestClose(){if(editing&&dirty)new AlertDialog.Builder(this).setMessage("Save floorplan changes before closing?").setPositiveButton("Save",(d,w)->{try{db.saveFloorPlan(plan);finish();}catch(Exception e){error(e.getMessage());}}).setNeutralButton("Discard changes",(d,w)->finish()).setNegativeButton("Keep editing",null).show();else finish();}
    /**
     * Immersive mode is reapplied each time the window regains focus.
     */
    @Override public void onWindowFocusChanged(boolean focus){super.onWindowFocusChanged(focus);if(focus)TillImmersiveMode.apply(getWindow());}
    /**
     * Cutout insets are read only on API 28 and above. Otherwise all four stay zero before the
     * padding is reapplied.
     */
    private void updateSafeInsets(WindowInsets insets){safeInsetLeftPx=safeInsetTopPx=safeInsetRightPx=safeInsetBottomPx=0;if(insets!=null&&Build.VERSION.SDK_INT>=28&&insets.getDisplayCutout()!=null){safeInsetLeftPx=insets.getDisplayCutout().getSafeInsetLeft();safeInsetTopPx=insets.getDisplayCutout().getSafeInsetTop();safeInsetRightPx=insets.getDisplayCutout().getSafeInsetRight();safeInsetBottomPx=insets.getDisplayCutout().getSafeInsetBottom();}applyRootSafeInsets();}
    /**
     * root is null until the first build(). Every side gets 12px on top of its inset.
     */
    private void applyRootSafeInsets(){if(root!=null)root.setPadding(safeInsetLeftPx+12,safeInsetTopPx+12,safeInsetRightPx+12,safeInsetBottomPx+12);}
    @Override protected void onDestroy(){if(db!=null)db.close();super.onDestroy();}

    /**
     * Draws the current room as a 10:7 box centred in the view. Each table's x, y, w and h are
     * fractions of that box's width and height.
     */
    private class PlanCanvas extends View{
        /**
         * dragging is the plan JSON of the touched table and is edited in place. grabOffsetX/Y
         * hold the touch point relative to the table's corner, and startX/Y hold the press
         * position.
         */
        private final Paint p=new Paint(Paint.ANTI_ALIAS_FLAG);private Bitmap background;private JSONObject dragging;private float grabOffsetX,grabOffsetY,startX,startY;private boolean moved;
        PlanCanvas(){super(FloorPlanActivity.this);setContentDescription("Floorplan. "+(editing?"Drag tables to move them.":bookingPlan!=null?"Choose an available table for the booking date and time.":"Tap a table to open its bill."));}
        /**
         * Recycles the old bitmap first, then decodes everything after the first comma of the data
         * URI. A bad string leaves no background.
         */
        void loadBackground(){if(background!=null)background.recycle();background=null;try{String s=room.optString("background","");if(!s.isEmpty()){byte[]b=Base64.decode(s.substring(s.indexOf(',')+1),Base64.DEFAULT);background=BitmapFactory.decodeByteArray(b,0,b.length);}}catch(Exception ignored){}invalidate();}
        /**
         * scale is pixels per room unit, the largest that fits 10×7. For example, a 1000×560 view
         * gives min(100, 80) = 80, a room 800×560, left 100 and top 0.
         */
        float scale(){return Math.min(getWidth()/10f,getHeight()/7f);} float roomLeft(){return (getWidth()-scale()*10)/2;} float roomTop(){return (getHeight()-scale()*7)/2;}
        /**
         * With scale 80 and left 100, x 0.4 and w 0.12 give left 100+0.4×800 = 420 and right
         * 100+0.52×800 = 516.
         */
        RectF rect(JSONObject t){return new RectF(roomLeft()+(float)t.optDouble("x")*scale()*10,roomTop()+(float)t.optDouble("y")*scale()*7,roomLeft()+(float)(t.optDouble("x")+t.optDouble("w"))*scale()*10,roomTop()+(float)(t.optDouble("y")+t.optDouble("h"))*scale()*7);}
        /**
         * Colour priority is booking status, then open bill (orange), then shared order (blue),
         * else green. Squares and circles are forced to the largest centred square. Text size is
         * width / max(4, name length) × 1.5, clamped to 11..20; width 96 and name "12" give 36,
         * clamped to 20.
         */
        @Override protected void onDraw(Canvas c){super.onDraw(c);c.drawColor(Color.WHITE);if(background!=null)c.drawBitmap(background,null,new RectF(roomLeft(),roomTop(),roomLeft()+scale()*10,roomTop()+scale()*7),p);JSONArray a=room.optJSONArray("tables");for(int i=0;i<a.length();i++){JSONObject o=a.optJSONObject(i);Models.TableSummary t=tables.get(o.optInt("id"));if(t==null)continue;RectF r=rect(o);p.setColor(bookingPlan!=null?bookingTableColor(t.id):t.activeBillId>0?Color.rgb(255,200,100):sharedTables.containsKey(t.tableName)?Color.rgb(125,190,240):Color.rgb(168,225,180));String shape=o.optString("shape");if(shape.equals("square")||shape.equals("circle")){float half=Math.min(r.width(),r.height())/2;r=new RectF(r.centerX()-half,r.centerY()-half,r.centerX()+half,r.centerY()+half);}if(shape.equals("circle")||shape.equals("oval"))c.drawOval(r,p);else if(shape.equals("hexagon")){Path path=new Path();path.moveTo(r.left+r.width()*.25f,r.top);path.lineTo(r.right-r.width()*.25f,r.top);path.lineTo(r.right,r.centerY());path.lineTo(r.right-r.width()*.25f,r.bottom);path.lineTo(r.left+r.width()*.25f,r.bottom);path.lineTo(r.left,r.centerY());path.close();c.drawPath(path,p);}else c.drawRoundRect(r,6,6,p);p.setColor(Color.BLACK);p.setTextAlign(Paint.Align.CENTER);p.setTextSize(Math.max(11,Math.min(20,r.width()/Math.max(4,t.tableName.length())*1.5f)));c.drawText(t.tableName,r.centerX(),r.centerY(),p);if(bookingPlan==null&&t.activeBillId>0){p.setTextSize(12);c.drawText(money(t.balance),r.centerX(),r.centerY()+16,p);}}}
        /**
         * Hit testing runs from the last table to the first, so where tables overlap the one drawn
         * on top wins. A drag starts only after 10 px of combined horizontal and vertical travel.
         * Outside editing, moved never becomes true, so every release acts as a tap. grabOffsetX
         * and grabOffsetY keep the grab offset so the table does not jump under the finger. x and
         * y are clamped to 0..1-w and 0..1-h so the whole table stays inside the room.
         */
        @Override public boolean onTouchEvent(MotionEvent e){float x=e.getX(),y=e.getY();if(e.getAction()==MotionEvent.ACTION_DOWN){JSONArray a=room.optJSONArray("tables");dragging=null;for(int i=a.length()-1;i>=0;i--){JSONObject o=a.optJSONObject(i);if(rect(o).contains(x,y)){dragging=o;break;}}if(dragging==null)return true;startX=x;startY=y;grabOffsetX=x-rect(dragging).left;grabOffsetY=y-rect(dragging).top;moved=false;return true;}if(dragging==null)return true;if(e.getAction()==MotionEvent.ACTION_MOVE&&editing){if(Math.abs(x-startX)+Math.abs(y-startY)>10)moved=true;if(moved)try{dragging.put("x",Math.max(0,Math.min(1-dragging.optDouble("w"),(x-grabOffsetX-roomLeft())/(scale()*10)))).put("y",Math.max(0,Math.min(1-dragging.optDouble("h"),(y-grabOffsetY-roomTop())/(scale()*7))));dirty=true;invalidate();}catch(JSONException ignored){}return true;}if(e.getAction()==MotionEvent.ACTION_UP){if(!moved)if(editing)tableOptions(dragging);else{Models.TableSummary t=tables.get(dragging.optInt("id"));if(t!=null)returnSelection(t.activeBillId,t.id,false);}dragging=null;performClick();}if(e.getAction()==MotionEvent.ACTION_CANCEL)dragging=null;return true;}
        /**
         * Returns true so onTouchEvent's call on release reports the click as handled.
         */
        @Override public boolean performClick(){super.performClick();return true;}
    }
}
