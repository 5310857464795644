package com.dratebex.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dratebex.MiscItemPolicy;
import com.dratebex.model.Models;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class holds two SQLite handles: catalog for products, departments and menu buttons, and
 * modifiers for modifiers and modifier buttons.
 */
public final class MegalDbManager {
    private SQLiteDatabase catalog;
    private SQLiteDatabase modifiers;

    public List<Models.Department> loadDepartments(){
        List<Models.Department> rows=new ArrayList<>();
        try(Cursor c=catalog.rawQuery("SELECT id, dept_code, dept_name, page_code FROM product_departments WHERE is_active=1 ORDER BY sort_order, dept_name;",null)){while(c.moveToNext()){Models.Department d=new Models.Department();d.id=c.getInt(col(c,"id"));d.deptCode=text(c,"dept_code");d.deptName=text(c,"dept_name");d.pageCode=text(c,"page_code");rows.add(d);}}
        return rows;
    }

    public List<Models.SalesDepartment> loadSalesDepartments(boolean activeOnly){
        List<Models.SalesDepartment> rows=new ArrayList<>();
        String where=activeOnly?"WHERE is_active=1 ":"";
        // id breaks ties between equal sort orders and names, so the order is stable.
        try(Cursor c=catalog.rawQuery("SELECT id, department_code, department_name, sort_order, is_active FROM sales_departments "+where+"ORDER BY sort_order, department_name, id;",null)){
            while(c.moveToNext()){Models.SalesDepartment d=new Models.SalesDepartment();d.id=c.getInt(col(c,"id"));d.departmentCode=text(c,"department_code");d.departmentName=text(c,"department_name");d.sortOrder=c.getInt(col(c,"sort_order"));d.isActive=bool(c,"is_active");rows.add(d);}
        }
        return rows;
    }

    /**
     * Current stock goes through stockQuantity and the minimum through nonNegativeStockQuantity,
     * the same pair saveProduct applies before writing.
     */
    private Models.PosProduct readProduct(Cursor c){Models.PosProduct p=new Models.PosProduct();p.id=c.getInt(col(c,"id"));p.departmentId=c.getInt(col(c,"department_id"));p.departmentName=text(c,"dept_name");p.salesDepartmentId=c.getInt(col(c,"sales_department_id"));p.salesDepartment=normalizeSalesDepartment(text(c,"sales_department"));p.salesDepartmentName=text(c,"sales_department_name");p.pluCode=text(c,"plu_code");p.name=text(c,"name");p.price=c.getDouble(col(c,"price"));p.taxRate=c.getDouble(col(c,"tax_rate"));p.buttonColor=text(c,"button_color");p.modifierIds=text(c,"modifier_ids");p.optionMenuIds=text(c,"option_menu_ids");p.currentStock=stockQuantity(c.getDouble(col(c,"current_stock")));p.minimumStockLevel=nonNegativeStockQuantity(c.getDouble(col(c,"minimum_stock_level")));p.deductStockWhenSold=bool(c,"deduct_stock_when_sold");p.allowNegativeStock=bool(c,"allow_negative_stock");p.allowDiscount=bool(c,"allow_discount");p.availableOnline=bool(c,"available_online");p.openPrice=bool(c,"open_price");p.isActive=bool(c,"is_active");return p;}
    /**
     * Products without a department get sort value 2147483647, which puts them last. The sales
     * department code falls back to the product's own sales_department column.
     */
    public List<Models.PosProduct> loadProducts(boolean activeOnly){List<Models.PosProduct> rows=new ArrayList<>();String where=activeOnly?"WHERE p.is_active=1 ":"";String sql="SELECT p.id, p.department_id, COALESCE(d.dept_name,'') AS dept_name, p.sales_department_id, COALESCE(sd.department_code,p.sales_department,'') AS sales_department, COALESCE(sd.department_name,'') AS sales_department_name, p.plu_code, p.name, p.price, p.tax_rate, p.button_color, p.modifier_ids, p.option_menu_ids, p.current_stock, p.minimum_stock_level, p.deduct_stock_when_sold, p.allow_negative_stock, p.allow_discount, p.available_online, p.open_price, p.is_active FROM products p LEFT JOIN product_departments d ON d.id = p.department_id LEFT JOIN sales_departments sd ON sd.id = p.sales_department_id "+where+"ORDER BY COALESCE(d.sort_order,2147483647), COALESCE(d.dept_name,''), p.sort_order, p.name;";try(Cursor c=catalog.rawQuery(sql,null)){while(c.moveToNext())rows.add(readProduct(c));}return rows;}
    public Models.PosProduct findProduct(int id){String sql="SELECT p.id, p.department_id, COALESCE(d.dept_name,'') AS dept_name, p.sales_department_id, COALESCE(sd.department_code,p.sales_department,'') AS sales_department, COALESCE(sd.department_name,'') AS sales_department_name, p.plu_code, p.name, p.price, p.tax_rate, p.button_color, p.modifier_ids, p.option_menu_ids, p.current_stock, p.minimum_stock_level, p.deduct_stock_when_sold, p.allow_negative_stock, p.allow_discount, p.available_online, p.open_price, p.is_active FROM products p LEFT JOIN product_departments d ON d.id = p.department_id LEFT JOIN sales_departments sd ON sd.id = p.sales_department_id WHERE p.id=? LIMIT 1;";try(Cursor c=catalog.rawQuery(sql,args(id))){if(!c.moveToFirst())return null;return readProduct(c);}}
    /**
     * findProductIdByPlu returns 0 for no match, which becomes null here.
     */
    public Models.PosProduct findProductByPlu(String plu){int id=findProductIdByPlu(trim(plu));return id==0?null:findProduct(id);}    public int saveProduct(Models.PosProduct p){
        // Invariants are enforced before stock values are normalised, so normalisation applies to
        // the result.
        MiscItemPolicy.enforceProductInvariants(p);
        p.currentStock=stockQuantity(p.currentStock);
        p.minimumStockLevel=nonNegativeStockQuantity(p.minimumStockLevel);
        // Negative ids are stored as 0, which here means no department.
        int departmentId=Math.max(0,p.departmentId),salesId=Math.max(0,p.salesDepartmentId);String salesCode;
        // A linked sales department wins, and its code comes from the table, or "" if that row is
        // gone. Without a link, the product's own code is upper-cased and used to look up the id.
        salesCode=salesId==0?normalizeSalesDepartment(p.salesDepartment):firstString(catalog,"SELECT department_code FROM sales_departments WHERE id=? LIMIT 1;",args(salesId),"");
        if(salesId==0&&!salesCode.isEmpty())salesId=firstInt(catalog,"SELECT id FROM sales_departments WHERE department_code=? LIMIT 1;",args(salesCode),0);
        // The returned id is that of the first row whose plu_code equals the trimmed PLU, or 0 if
        // no row matches. New rows sort after the department's current maximum, so an empty
        // department starts at 1.
        if(p.id==0){int sort=firstInt(catalog,"SELECT COALESCE(MAX(sort_order), 0) + 1 FROM products WHERE department_id=?;",args(departmentId),1);exec(catalog,"INSERT INTO products (department_id, sales_department_id, sales_department, plu_code, name, price, tax_rate, button_color, modifier_ids, option_menu_ids, current_stock, minimum_stock_level, deduct_stock_when_sold, allow_negative_stock, allow_discount, available_online, open_price, sort_order, is_active) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",departmentId,salesId,salesCode,trim(p.pluCode),trim(p.name),p.price,p.taxRate,trim(p.buttonColor).isEmpty()?"#EEF1F4":trim(p.buttonColor),trim(p.modifierIds),trim(p.optionMenuIds),p.currentStock,p.minimumStockLevel,p.deductStockWhenSold?1:0,p.allowNegativeStock?1:0,p.allowDiscount?1:0,p.availableOnline?1:0,p.openPrice?1:0,sort,p.isActive?1:0);int newId=firstInt(catalog,"SELECT id FROM products WHERE plu_code=? LIMIT 1;",args(trim(p.pluCode)),0);return newId;}
        exec(catalog,"UPDATE products SET department_id=?, sales_department_id=?, sales_department=?, plu_code=?, name=?, price=?, tax_rate=?, button_color=?, modifier_ids=?, option_menu_ids=?, current_stock=?, minimum_stock_level=?, deduct_stock_when_sold=?, allow_negative_stock=?, allow_discount=?, available_online=?, open_price=?, is_active=? WHERE id=?;",departmentId,salesId,salesCode,trim(p.pluCode),trim(p.name),p.price,p.taxRate,trim(p.buttonColor).isEmpty()?"#EEF1F4":trim(p.buttonColor),trim(p.modifierIds),trim(p.optionMenuIds),p.currentStock,p.minimumStockLevel,p.deductStockWhenSold?1:0,p.allowNegativeStock?1:0,p.allowDiscount?1:0,p.availableOnline?1:0,p.openPrice?1:0,p.isActive?1:0,p.id);
        // This runs after the UPDATE and overwrites the name, price and stock values just written.
        // It also rewrites the captions on every button that points at this product.
        if(p.openPrice)
            enforceOpenPriceButtonIdentity(p.id,p.name);
        return p.id;
    }

    /**
     * createMiscItemProduct creates an open-price product under the next free
     * sequential MISC PLU code.
     */
    public int createMiscItemProduct(String requestedName){
        String name=trim(requestedName);
        if(name.isEmpty())throw new IllegalArgumentException("Enter a name for the Misc Item.");
        // The search starts at one past the count of MISC-prefixed codes and probes upward until a
        // code is unused. For example, with MISC0001 to MISC0003 present it tries MISC0004 first,
        // and if MISC0004 is taken it tries MISC0005. Locale.UK keeps the digits ASCII. Past 9999
        // the %04d format simply widens, for example to MISC10000.
        int next=Math.max(1,firstInt(catalog,"SELECT COUNT(*)+1 FROM products WHERE plu_code LIKE 'MISC%';",null,1));
        while(true){
            String plu=String.format(Locale.UK,"MISC%04d",next++);
            if(findProductIdByPlu(plu)==0){
                Models.PosProduct product=new Models.PosProduct();
                // The item goes to the first active department by sort_order, then id. If no
                // department is active, this is 0.
                product.departmentId=firstInt(catalog,"SELECT id FROM product_departments WHERE is_active=1 ORDER BY sort_order,id LIMIT 1;",null,0);
                // The stored rate is a fraction of the percentage preference, so a VAT rate of 20
                // becomes 0.2. A negative preference is clamped to 0.
                product.pluCode=plu;product.name=name;product.price=0d;product.taxRate=Math.max(0d,loadPreferences().vatRate)/100d;product.buttonColor="#EEF1F4";
                product.currentStock=0d;product.minimumStockLevel=0d;product.deductStockWhenSold=false;product.allowNegativeStock=true;product.allowDiscount=true;product.availableOnline=false;product.openPrice=true;product.isActive=true;
                return saveProduct(product);
            }
        }
    }

    /**
     * A non-positive id, a missing row or open_price=0 all give false.
     */
    private boolean isOpenPriceProduct(int productId){
        return productId>0&&firstInt(catalog,"SELECT open_price FROM products WHERE id=? LIMIT 1;",args(productId),0)!=0;
    }

    /**
     * enforceOpenPriceButtonIdentity resets an open-price product's price and stock
     * fields and gives the product and every product button pointing at it the same
     * name (at most 160 characters).
     */
    private String enforceOpenPriceButtonIdentity(int productId,String requestedName){
        String name=trim(requestedName);
        // The stored name is used only if the row exists with open_price=1. Otherwise, and when
        // that name is blank, the name falls back to "Misc Item".
        if(name.isEmpty())name=trim(firstString(catalog,"SELECT name FROM products WHERE id=? AND open_price=1 LIMIT 1;",args(productId),"Misc Item"));
        if(name.isEmpty())name="Misc Item";
        // Names longer than 160 characters are cut to 160 before being written to the product and
        // its buttons.
        if(name.length()>160)name=name.substring(0,160);
        exec(catalog,"UPDATE products SET name=?, price=0, current_stock=0, minimum_stock_level=0, deduct_stock_when_sold=0, available_online=0 WHERE id=? AND open_price=1;",name,productId);
        // Clearing price_override and resetting stock_multiplier to 1 keeps buttons from changing
        // the open price or the stock count. button_kind is compared upper-cased, so stored case
        // does not matter.
        exec(catalog,"UPDATE menu_buttons SET caption=?, price_override=NULL, stock_multiplier=1 WHERE product_id=? AND UPPER(button_kind)='PRODUCT';",name,productId);
        // In modifier_buttons, the modifier_id column holds the product id for PRODUCT-kind
        // buttons. This table lives in the modifiers database.
        exec(modifiers,"UPDATE modifier_buttons SET caption=? WHERE modifier_id=? AND UPPER(button_kind)='PRODUCT';",name,productId);
        return name;
    }
    private static String normalizeSalesDepartment(String value){return upper(value);}
    /**
     * The modifier database is a separate handle, so its delete is not part of the catalog
     * transaction. Catalog buttons and the product row are removed together or not at all.
     */
    public void deleteProduct(int id){if(id<=0)return;exec(modifiers,"DELETE FROM modifier_buttons WHERE modifier_id=? AND UPPER(button_kind)='PRODUCT';",id);catalog.beginTransaction();try{exec(catalog,"DELETE FROM menu_buttons "+"WHERE product_id=? AND UPPER(button_kind)='PRODUCT';",id);exec(catalog,"DELETE FROM products WHERE id=?;",id);catalog.setTransactionSuccessful();}finally{catalog.endTransaction();}}

    private Models.PosModifier readModifier(Cursor c){Models.PosModifier m=new Models.PosModifier();m.id=c.getInt(col(c,"id"));m.modifierType=upper(text(c,"modifier_type"));m.modifierCode=text(c,"modifier_code");m.name=text(c,"name");m.priceDelta=c.getDouble(col(c,"price_delta"));m.taxRate=c.getDouble(col(c,"tax_rate"));m.buttonColor=text(c,"button_color");m.currentStock=stockQuantity(c.getDouble(col(c,"current_stock")));m.minimumStockLevel=nonNegativeStockQuantity(c.getDouble(col(c,"minimum_stock_level")));m.deductStockWhenSold=bool(c,"deduct_stock_when_sold");m.allowNegativeStock=bool(c,"allow_negative_stock");m.allowDiscount=bool(c,"allow_discount");m.sortOrder=c.getInt(col(c,"sort_order"));m.isActive=bool(c,"is_active");return m;}
    /**
     * The type is upper-cased before matching, and inactive rows are dropped only when activeOnly
     * is set.
     */
    public List<Models.PosModifier> loadModifiers(boolean activeOnly){return loadModifiersByType("ADDON",activeOnly);}    public List<Models.PosModifier> loadOptionItems(boolean activeOnly){return loadModifiersByType("OPTION_ITEM",activeOnly);}    private List<Models.PosModifier> loadModifiersByType(String type,boolean activeOnly){List<Models.PosModifier> rows=new ArrayList<>();String filter=activeOnly?"AND is_active=1 ":"";try(Cursor c=modifiers.rawQuery("SELECT id, modifier_type, modifier_code, name, price_delta, tax_rate, button_color, current_stock, minimum_stock_level, deduct_stock_when_sold, allow_negative_stock, allow_discount, sort_order, is_active FROM modifiers WHERE modifier_type=? "+filter+"ORDER BY sort_order, name;",args(upper(type)))){while(c.moveToNext())rows.add(readModifier(c));}return rows;}    public Models.PosModifier findModifier(int id){try(Cursor c=modifiers.rawQuery("SELECT id, modifier_type, modifier_code, name, price_delta, tax_rate, button_color, current_stock, minimum_stock_level, deduct_stock_when_sold, allow_negative_stock, allow_discount, sort_order, is_active FROM modifiers WHERE id=? LIMIT 1;",args(id))){if(!c.moveToFirst())return null;return readModifier(c);}}
    /** Return the active add-on modifiers listed in the product's modifier_ids. */    public List<Models.PosModifier> loadActiveModifiersForProduct(int productId){List<Models.PosModifier> rows=new ArrayList<>();Models.PosProduct product=findProduct(productId);if(product==null||trim(product.modifierIds).isEmpty())return rows;for(String rawId:product.modifierIds.split(",")){try{int id=Integer.parseInt(rawId.trim());Models.PosModifier m=findModifier(id);if(m!=null&&m.isActive&&"ADDON".equals(m.modifierType))rows.add(m);}catch(NumberFormatException ignored){}}return rows;}
    /**
     * Any type other than OPTION_ITEM is saved as ADDON. A new row without a sort order goes after
     * the maximum across all modifiers. On update, a non-positive sort order falls back to the id.
     * A new id is read back by modifier_code.
     */
    public int saveModifier(Models.PosModifier m){m.currentStock=stockQuantity(m.currentStock);m.minimumStockLevel=nonNegativeStockQuantity(m.minimumStockLevel);String type=!"OPTION_ITEM".equals(upper(m.modifierType))?"ADDON":"OPTION_ITEM";        if(m.id==0){int sort=m.sortOrder>0?m.sortOrder:firstInt(modifiers,"SELECT COALESCE(MAX(sort_order), 0) + 1 FROM modifiers;",null,1);exec(modifiers,"INSERT INTO modifiers (modifier_type, modifier_code, name, price_delta, tax_rate, button_color, current_stock, minimum_stock_level, deduct_stock_when_sold, allow_negative_stock, allow_discount, sort_order, is_active) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?);",type,trim(m.modifierCode),trim(m.name),m.priceDelta,m.taxRate,trim(m.buttonColor).isEmpty()?"#EEF1F4":trim(m.buttonColor),m.currentStock,m.minimumStockLevel,m.deductStockWhenSold?1:0,m.allowNegativeStock?1:0,m.allowDiscount?1:0,sort,m.isActive?1:0);return firstInt(modifiers,"SELECT id FROM modifiers WHERE modifier_code=? LIMIT 1;",args(trim(m.modifierCode)),0);}        int sort=m.sortOrder>0?m.sortOrder:m.id;exec(modifiers,"UPDATE modifiers SET modifier_type=?, modifier_code=?, name=?, price_delta=?, tax_rate=?, button_color=?, current_stock=?, minimum_stock_level=?, deduct_stock_when_sold=?, allow_negative_stock=?, allow_discount=?, sort_order=?, is_active=? WHERE id=?;",type,trim(m.modifierCode),trim(m.name),m.priceDelta,m.taxRate,trim(m.buttonColor).isEmpty()?"#EEF1F4":trim(m.buttonColor),m.currentStock,m.minimumStockLevel,m.deductStockWhenSold?1:0,m.allowNegativeStock?1:0,m.allowDiscount?1:0,sort,m.isActive?1:0,m.id);return m.id;    }
    private Models.OptionMenu readOptionMenu(Cursor c){Models.OptionMenu m=new Models.OptionMenu();m.id=c.getInt(col(c,"id"));m.menuCode=text(c,"menu_code");m.name=text(c,"name");m.optionItemIds=text(c,"option_item_ids");m.sortOrder=c.getInt(col(c,"sort_order"));m.isActive=bool(c,"is_active");return m;}
}
