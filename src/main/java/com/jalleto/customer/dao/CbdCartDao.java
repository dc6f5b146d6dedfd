/*
 * Maps CbdCart objects to the CBD_CART table through greenDAO's AbstractDao. bindValues writes
 * fields into statement slots 1 to 10 and readEntity reads cursor columns offset to offset+9, so
 * the Properties ordinals, the CREATE TABLE column list and both methods must keep one order. The
 * query helpers select or delete rows by user and goods, and updateKeyAfterInsert copies each new
 * row id back into its entity.
 */
package com.jalleto.customer.dao;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table CBD_CART: the cart lines of each user.
 */
public class CbdCartDao extends AbstractDao<CbdCart, Long> {

	public static final String TABLENAME = "CBD_CART";

	/** Properties of entity CbdCart (column order = cursor index). */
	public static class Properties {
		/**
		 * Ordinals are 0-based cursor offsets while bind slots are 1-based; for example, UserId
		 * has ordinal 1, is read at offset+1 and is bound at slot 2.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
		public final static Property GoodsId = new Property(2, String.class, "goodsId", false, "GOODS_ID");
		public final static Property GoodsName = new Property(3, String.class, "goodsName", false, "GOODS_NAME");
		public final static Property ImgUrl = new Property(4, String.class, "imgUrl", false, "IMG_URL");
		public final static Property Color = new Property(5, String.class, "color", false, "COLOR");
		public final static Property Size = new Property(6, String.class, "size", false, "SIZE");
		public final static Property Num = new Property(7, Integer.class, "num", false, "NUM");
		public final static Property SpecId = new Property(8, Integer.class, "specId", false, "SPEC_ID");
		public final static Property IsSele = new Property(9, Integer.class, "isSele", false, "IS_SELE");
	}

	public CbdCartDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// '_id' INTEGER PRIMARY KEY makes SQLite assign the row id when slot 1 is left NULL on
		// insert.
		db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "'CBD_CART' ("
				+ "'_id' INTEGER PRIMARY KEY ,'USER_ID' TEXT,'GOODS_ID' TEXT,'GOODS_NAME' TEXT,"
				+ "'IMG_URL' TEXT,'COLOR' TEXT,'SIZE' TEXT,'NUM' INTEGER,'SPEC_ID' INTEGER,'IS_SELE' INTEGER);");
	}

	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CBD_CART'");
	}

	/** 某用户的购物车, 按加入顺序 */
	public List<CbdCart> findByCarts(String userId) {
		return queryBuilder().where(Properties.UserId.eq(userId)).orderAsc(Properties.Id).list();
	}

	/** 删除某用户某商品的所有规格 */
	public void deleteByUserId2GsId(String userId, String gsId) {
		// Matches user and goods but not specId, so every spec row of that goods is removed.
		// executeDeleteWithoutDetachingEntities leaves entities loaded earlier in the session
		// cache, where they can still be returned after the delete.
		queryBuilder().where(Properties.UserId.eq(userId), Properties.GoodsId.eq(gsId))
				.buildDelete().executeDeleteWithoutDetachingEntities();
	}

	/** 清空某用户的购物车 */
	public void deleteByUserId(String userId) {
		queryBuilder().where(Properties.UserId.eq(userId))
				.buildDelete().executeDeleteWithoutDetachingEntities();
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, CbdCart entity) {
		// Needed because the bind helpers skip nulls; without it, a reused statement would keep
		// the previous entity's value in that slot instead of NULL.
		stmt.clearBindings();
		bindLong(stmt, 1, entity.getId());
		bindString(stmt, 2, entity.getUserId());
		bindString(stmt, 3, entity.getGoodsId());
		bindString(stmt, 4, entity.getGoodsName());
		bindString(stmt, 5, entity.getImgUrl());
		bindString(stmt, 6, entity.getColor());
		bindString(stmt, 7, entity.getSize());
		bindLong(stmt, 8, entity.getNum());
		bindLong(stmt, 9, entity.getSpecId());
		bindLong(stmt, 10, entity.getIsSele());
	}

	private static void bindString(SQLiteStatement stmt, int index, String value) {
		if (value != null) {
			stmt.bindString(index, value);
		}
	}

	/**
	 * Taking Number lets one helper bind both the Long key and the Integer columns through
	 * longValue().
	 */
	private static void bindLong(SQLiteStatement stmt, int index, Number value) {
		if (value != null) {
			stmt.bindLong(index, value.longValue());
		}
	}

	@Override
	protected Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset) ? null : cursor.getLong(offset);
	}

	@Override
	protected CbdCart readEntity(Cursor cursor, int offset) {
		CbdCart entity = new CbdCart();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	protected void readEntity(Cursor cursor, CbdCart entity, int offset) {
		// Each column is read at offset plus its ordinal; for example, with offset 3, USER_ID is
		// read from column 4.
		entity.id = readKey(cursor, offset);
		entity.userId = str(cursor, offset + 1);
		entity.goodsId = str(cursor, offset + 2);
		entity.goodsName = str(cursor, offset + 3);
		entity.imgUrl = str(cursor, offset + 4);
		entity.color = str(cursor, offset + 5);
		entity.size = str(cursor, offset + 6);
		entity.num = integer(cursor, offset + 7);
		entity.specId = integer(cursor, offset + 8);
		entity.isSele = integer(cursor, offset + 9);
	}

	private static String str(Cursor cursor, int index) {
		return cursor.isNull(index) ? null : cursor.getString(index);
	}

	private static Integer integer(Cursor cursor, int index) {
		// A NULL column reads as null rather than 0, so an unset value stays distinct from zero.
		return cursor.isNull(index) ? null : cursor.getInt(index);
	}

	@Override
	protected Long updateKeyAfterInsert(CbdCart entity, long rowId) {
		// Writes the assigned id back so later updates and deletes by key find the row.
		entity.id = rowId;
		return rowId;
	}

	@Override
	protected Long getKey(CbdCart entity) {
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}
}
