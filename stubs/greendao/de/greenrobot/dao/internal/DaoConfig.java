/*
 * Small working replacement for the modified greenDAO the SDK was written against (no registry
 * serves it). Only the members the SDK calls.
 */
package de.greenrobot.dao.internal;

import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.identityscope.IdentityScope;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * What a DAO needs to know about its table, read once per DAO class from its static TABLENAME
 * and the Property constants of the Properties class it declares or inherits. A session clones
 * the master's config and gives the clone its own identity scope.
 */
public class DaoConfig implements Cloneable {
    public final SQLiteDatabase db;
    public final String tablename;
    /** Indexed by ordinal, so properties[i] is column i of the table. */
    public final Property[] properties;
    public final Property pkProperty;
    private IdentityScope<?, ?> identityScope;

    public DaoConfig(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>> daoClass) {
        this.db = db;
        List<Property> found = new ArrayList<Property>();
        try {
            tablename = (String) daoClass.getField("TABLENAME").get(null);
            Class<?> holder = null;
            for (Class<?> c : daoClass.getClasses()) {
                if (c.getSimpleName().equals("Properties")) {
                    holder = c;
                }
            }
            for (Field f : holder.getFields()) {
                if (f.getType() == Property.class && Modifier.isStatic(f.getModifiers())) {
                    found.add((Property) f.get(null));
                }
            }
        } catch (Exception e) {
            throw new DaoException("Cannot read TABLENAME and Properties of " + daoClass.getName(), e);
        }
        // Ordinals must run 0..n-1 without gaps or repeats: they are the column positions.
        properties = new Property[found.size()];
        Property pk = null;
        for (Property p : found) {
            if (p.ordinal < 0 || p.ordinal >= properties.length || properties[p.ordinal] != null) {
                throw new DaoException("Property ordinals of " + daoClass.getName() + " must run 0.." + (properties.length - 1));
            }
            properties[p.ordinal] = p;
            // When several properties are primary keys, this stub takes the first one. Public
            // greenDAO sets pkProperty only when there is exactly one primary key and leaves it
            // null otherwise.
            if (p.primaryKey && pk == null) {
                pk = p;
            }
        }
        pkProperty = pk;
    }

    /** A copy without an identity scope; call initIdentityScope on it. */
    @Override
    public DaoConfig clone() {
        try {
            DaoConfig copy = (DaoConfig) super.clone();
            copy.identityScope = null;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public void initIdentityScope(IdentityScopeType type) {
        identityScope = type == IdentityScopeType.Session ? new IdentityScope<Object, Object>() : null;
    }

    /** Null for IdentityScopeType.None. */
    public IdentityScope<?, ?> getIdentityScope() {
        return identityScope;
    }
}
