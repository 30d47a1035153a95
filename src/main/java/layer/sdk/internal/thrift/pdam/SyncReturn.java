/*
 * SyncReturn carries a list of SyncOperation records and a 64-bit last_sync_op value, and moves
 * them through Thrift protocols. The read and write methods look up the protocol's scheme class in
 * a static map and delegate to either a field-tagged standard scheme or a compact tuple scheme
 * that prefixes a presence bitset. Presence of ops is simply whether the list is non-null, while
 * presence of the primitive last_sync_op lives in bit 0 of a private byte. Java serialization is
 * routed through the compact protocol, so both paths share the same scheme code.
 */
package layer.sdk.internal.thrift.pdam;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;
import org.apache.thrift.transport.TIOStreamTransport;

/**
 * Ordering via compareTo goes by presence and contents of ops first, then by presence and value of
 * last_sync_op.
 */
public class SyncReturn implements TBase<SyncReturn, SyncReturn._Fields>, java.io.Serializable, Cloneable, Comparable<SyncReturn> {
  private static final TStruct STRUCT_DESC = new TStruct("SyncReturn");

  /**
   * Ids 1 and 2 and the wire types LIST and I64 here must match the cases the standard reader
   * switches on, or those fields are skipped on read.
   */
  private static final TField OPS_FIELD_DESC = new TField("ops", TType.LIST, (short)1);
  private static final TField LAST_SYNC_OP_FIELD_DESC = new TField("last_sync_op", TType.I64, (short)2);

  /**
   * Keys are the scheme classes a TProtocol reports from getScheme(); read and write use that
   * class to pick the standard or tuple implementation.
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
  static {
    schemes.put(StandardScheme.class, new SyncReturnStandardSchemeFactory());
    schemes.put(TupleScheme.class, new SyncReturnTupleSchemeFactory());
  }

  /**
   * No separate flag backs this field: null means unset, so isSetOps, unsetOps and the schemes all
   * test or assign null.
   */
  public List<SyncOperation> ops;
  /**
   * Being a primitive, this cannot be null, so whether it was assigned is tracked in
   * __isset_bitfield instead.
   */
  public long last_sync_op;

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    OPS((short)1, "ops"),
    LAST_SYNC_OP((short)2, "last_sync_op");

    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      // Filled once when the enum loads, so findByName is a plain map lookup afterwards.
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    public static _Fields findByThriftId(int fieldId) {
      // Unknown ids return null rather than throwing, which lets callers treat them as fields to
      // ignore.
      switch(fieldId) {
        case 1: // OPS
          return OPS;
        case 2: // LAST_SYNC_OP
          return LAST_SYNC_OP;
        default:
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      _Fields fields = findByThriftId(fieldId);
      // For example, id 3 gets past findByThriftId as null and ends here as an
      // IllegalArgumentException.
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    public static _Fields findByName(String name) {
      return byName.get(name);
    }

    private final short _thriftId;
    private final String _fieldName;

    _Fields(short thriftId, String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }

    public short getThriftFieldId() {
      return _thriftId;
    }

    public String getFieldName() {
      return _fieldName;
    }
  }

  // isset id assignments
  private static final int __LAST_SYNC_OP_ISSET_ID = 0;
  /**
   * Only bit 0 (__LAST_SYNC_OP_ISSET_ID) is used; a fresh instance starts with last_sync_op unset
   * and equal to 0.
   */
  private byte __isset_bitfield = 0;
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    // EnumMap keeps entries in enum order, OPS before LAST_SYNC_OP; the map is frozen and
    // registered under SyncReturn.class for lookups by struct class.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.OPS, new FieldMetaData("ops", TFieldRequirementType.DEFAULT, 
        new ListMetaData(TType.LIST, 
            new StructMetaData(TType.STRUCT, SyncOperation.class))));
    tmpMap.put(_Fields.LAST_SYNC_OP, new FieldMetaData("last_sync_op", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.I64)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(SyncReturn.class, metaDataMap);
  }

  public SyncReturn() {
  }

  public SyncReturn(
    List<SyncOperation> ops,
    long last_sync_op)
  {
    // The list is stored as given, not copied, so later changes to the caller's list show through;
    // last_sync_op is marked set even when it is 0.
    this();
    this.ops = ops;
    this.last_sync_op = last_sync_op;
    setLast_sync_opIsSet(true);
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public SyncReturn(SyncReturn other) {
    // Copying the bitfield first carries over whether last_sync_op was set; a null ops stays null,
    // otherwise each element is copied through SyncOperation's copy constructor.
    __isset_bitfield = other.__isset_bitfield;
    if (other.isSetOps()) {
      List<SyncOperation> __this__ops = new ArrayList<SyncOperation>(other.ops.size());
      for (SyncOperation other_element : other.ops) {
        __this__ops.add(new SyncOperation(other_element));
      }
      this.ops = __this__ops;
    }
    this.last_sync_op = other.last_sync_op;
  }

  public SyncReturn deepCopy() {
    return new SyncReturn(this);
  }

  @Override
  public void clear() {
    this.ops = null;
    // Clearing the bit and zeroing the value together return the struct to the same state as the
    // no-argument constructor.
    setLast_sync_opIsSet(false);
    this.last_sync_op = 0;
  }

  public int getOpsSize() {
    return (this.ops == null) ? 0 : this.ops.size();
  }

  public java.util.Iterator<SyncOperation> getOpsIterator() {
    // Callers get null, not an empty iterator, when ops is unset, whereas getOpsSize reports 0 for
    // that case.
    return (this.ops == null) ? null : this.ops.iterator();
  }

  public void addToOps(SyncOperation elem) {
    // Creates the list on first use, so adding to an unset struct makes ops present.
    if (this.ops == null) {
      this.ops = new ArrayList<SyncOperation>();
    }
    this.ops.add(elem);
  }

  public List<SyncOperation> getOps() {
    return this.ops;
  }

  public SyncReturn setOps(List<SyncOperation> ops) {
    this.ops = ops;
    return this;
  }

  public void unsetOps() {
    this.ops = null;
  }

  /** Returns true if field ops is set (has been assigned a value) and false otherwise */
  public boolean isSetOps() {
    return this.ops != null;
  }

  public void setOpsIsSet(boolean value) {
    // Passing true has no effect; presence of ops can only come from assigning a non-null list.
    if (!value) {
      this.ops = null;
    }
  }

  public long getLast_sync_op() {
    return this.last_sync_op;
  }

  public SyncReturn setLast_sync_op(long last_sync_op) {
    this.last_sync_op = last_sync_op;
    setLast_sync_opIsSet(true);
    return this;
  }

  public void unsetLast_sync_op() {
    // Only the flag is cleared; last_sync_op keeps its old number, which equals, toString and the
    // standard writer still use.
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __LAST_SYNC_OP_ISSET_ID);
  }

  /** Returns true if field last_sync_op is set (has been assigned a value) and false otherwise */
  public boolean isSetLast_sync_op() {
    return EncodingUtils.testBit(__isset_bitfield, __LAST_SYNC_OP_ISSET_ID);
  }

  public void setLast_sync_opIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __LAST_SYNC_OP_ISSET_ID, value);
  }

  /**
   * A null value unsets the field; otherwise OPS expects a List of SyncOperation and LAST_SYNC_OP
   * a Long, and any other type fails with a ClassCastException.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case OPS:
      if (value == null) {
        unsetOps();
      } else {
        setOps((List<SyncOperation>)value);
      }
      break;

    case LAST_SYNC_OP:
      if (value == null) {
        unsetLast_sync_op();
      } else {
        setLast_sync_op((Long)value);
      }
      break;

    }
  }

  public Object getFieldValue(_Fields field) {
    switch (field) {
    case OPS:
      return getOps();

    case LAST_SYNC_OP:
      // Returns the boxed value even when the field is unset, e.g. 0 after clear().
      return getLast_sync_op();

    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // A null field is rejected up front, before the switch statement is reached.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case OPS:
      return isSetOps();
    case LAST_SYNC_OP:
      return isSetLast_sync_op();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof SyncReturn)
      return this.equals((SyncReturn)that);
    return false;
  }

  public boolean equals(SyncReturn that) {
    if (that == null)
      return false;

    // Both sides must agree on whether ops is present; when both have it, the lists are compared
    // with List.equals, element by element.
    boolean this_present_ops = true && this.isSetOps();
    boolean that_present_ops = true && that.isSetOps();
    if (this_present_ops || that_present_ops) {
      if (!(this_present_ops && that_present_ops))
        return false;
      if (!this.ops.equals(that.ops))
        return false;
    }

    // Presence is taken as true on both sides, so only the numbers are compared: an unset 0 equals
    // a set 0 here, though compareTo ranks them apart.
    boolean this_present_last_sync_op = true;
    boolean that_present_last_sync_op = true;
    if (this_present_last_sync_op || that_present_last_sync_op) {
      if (!(this_present_last_sync_op && that_present_last_sync_op))
        return false;
      if (this.last_sync_op != that.last_sync_op)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public int compareTo(SyncReturn other) {
    // Instances of different runtime classes are ordered by class name before any field is looked
    // at.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    // Boolean ordering puts false first, so a struct without ops sorts before one with ops
    // whatever the other field holds.
    lastComparison = Boolean.valueOf(isSetOps()).compareTo(other.isSetOps());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetOps()) {
      // Reached only when both have ops; a nonzero list comparison decides, otherwise last_sync_op
      // is checked next.
      lastComparison = TBaseHelper.compareTo(this.ops, other.ops);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // Same rule for the second field: an unset last_sync_op sorts before a set one, and values are
    // compared only when both are set.
    lastComparison = Boolean.valueOf(isSetLast_sync_op()).compareTo(other.isSetLast_sync_op());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetLast_sync_op()) {
      lastComparison = TBaseHelper.compareTo(this.last_sync_op, other.last_sync_op);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  public void read(TProtocol iprot) throws TException {
    // The protocol decides which scheme handles the struct; e.g. TTupleProtocol selects the tuple
    // scheme, which writes no field headers.
    schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
  }

  public void write(TProtocol oprot) throws TException {
    schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("SyncReturn(");
    boolean first = true;

    // Both fields are always printed, so an unset last_sync_op shows as its current number rather
    // than being left out.
    sb.append("ops:");
    if (this.ops == null) {
      sb.append("null");
    } else {
      sb.append(this.ops);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("last_sync_op:");
    sb.append(this.last_sync_op);
    first = false;
    sb.append(")");
    return sb.toString();
  }

  public void validate() throws TException {
  }

  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
    try {
      // Writes this struct as compact-protocol bytes inside the Java object stream; protocol
      // errors surface as IOException, as the serialization contract requires.
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new java.io.IOException(te);
    }
  }

  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
    try {
      // Java deserialization doesn't call the default constructor, so the isset bits are reset here.
      __isset_bitfield = 0;
      // The compact protocol uses the standard scheme, so this reads the same field-tagged bytes
      // writeObject produced.
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new java.io.IOException(te);
    }
  }

  private static class SyncReturnStandardSchemeFactory implements SchemeFactory {
    public SyncReturnStandardScheme getScheme() {
      return new SyncReturnStandardScheme();
    }
  }

  private static class SyncReturnStandardScheme extends StandardScheme<SyncReturn> {

    public void read(TProtocol iprot, SyncReturn struct) throws TException {
      TField schemeField;
      iprot.readStructBegin();
      // Fields are read until a STOP marker; unknown ids, or known ids with an unexpected wire
      // type, are skipped so that they do not break the read.
      while (true)
      {
        schemeField = iprot.readFieldBegin();
        if (schemeField.type == TType.STOP) { 
          break;
        }
        switch (schemeField.id) {
          case 1: // OPS
            if (schemeField.type == TType.LIST) {
              {
                TList _list0 = iprot.readListBegin();
                // Capacity comes from the list header, and every element is read fully through
                // SyncOperation.read before the next one is started.
                struct.ops = new ArrayList<SyncOperation>(_list0.size);
                for (int _i1 = 0; _i1 < _list0.size; ++_i1)
                {
                  SyncOperation _elem2;
                  _elem2 = new SyncOperation();
                  _elem2.read(iprot);
                  struct.ops.add(_elem2);
                }
                iprot.readListEnd();
              }
              // Here ops is already non-null, so this call changes nothing; presence of ops
              // follows from the assignment above.
              struct.setOpsIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // LAST_SYNC_OP
            if (schemeField.type == TType.I64) {
              struct.last_sync_op = iprot.readI64();
              struct.setLast_sync_opIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          default:
            TProtocolUtil.skip(iprot, schemeField.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      // validate has an empty body, so no field is checked after reading.
      struct.validate();
    }

    public void write(TProtocol oprot, SyncReturn struct) throws TException {
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      // A null ops is left out of the output entirely, while last_sync_op is always written, so a
      // reader marks it set even if it was unset here.
      if (struct.ops != null) {
        oprot.writeFieldBegin(OPS_FIELD_DESC);
        {
          oprot.writeListBegin(new TList(TType.STRUCT, struct.ops.size()));
          for (SyncOperation _iter3 : struct.ops)
          {
            _iter3.write(oprot);
          }
          oprot.writeListEnd();
        }
        oprot.writeFieldEnd();
      }
      oprot.writeFieldBegin(LAST_SYNC_OP_FIELD_DESC);
      oprot.writeI64(struct.last_sync_op);
      oprot.writeFieldEnd();
      // The STOP field is what ends the reader's loop; without it the reader would keep reading
      // into following data.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  private static class SyncReturnTupleSchemeFactory implements SchemeFactory {
    public SyncReturnTupleScheme getScheme() {
      return new SyncReturnTupleScheme();
    }
  }

  private static class SyncReturnTupleScheme extends TupleScheme<SyncReturn> {

    @Override
    public void write(TProtocol prot, SyncReturn struct) throws TException {
      TTupleProtocol oprot = (TTupleProtocol) prot;
      // Bit 0 flags ops and bit 1 flags last_sync_op; for example, ops set and last_sync_op unset
      // gives {0}, and only the list follows the bitset.
      BitSet optionals = new BitSet();
      if (struct.isSetOps()) {
        optionals.set(0);
      }
      if (struct.isSetLast_sync_op()) {
        optionals.set(1);
      }
      // The width of 2 must match readBitSet(2) on the read side, and the values must follow in
      // the same order as these bits.
      oprot.writeBitSet(optionals, 2);
      if (struct.isSetOps()) {
        {
          // Only the element count is written, with no element-type header, since both sides
          // already know the list holds SyncOperation structs.
          oprot.writeI32(struct.ops.size());
          for (SyncOperation _iter4 : struct.ops)
          {
            _iter4.write(oprot);
          }
        }
      }
      if (struct.isSetLast_sync_op()) {
        oprot.writeI64(struct.last_sync_op);
      }
    }

    @Override
    public void read(TProtocol prot, SyncReturn struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // Fields whose bits are clear are not touched, so a reused struct keeps whatever values it
      // held before this call.
      BitSet incoming = iprot.readBitSet(2);
      if (incoming.get(0)) {
        {
          // The TList serves only to hold the count read as an i32; no list header is read from
          // the stream.
          TList _list5 = new TList(TType.STRUCT, iprot.readI32());
          struct.ops = new ArrayList<SyncOperation>(_list5.size);
          for (int _i6 = 0; _i6 < _list5.size; ++_i6)
          {
            SyncOperation _elem7;
            _elem7 = new SyncOperation();
            _elem7.read(iprot);
            struct.ops.add(_elem7);
          }
        }
        struct.setOpsIsSet(true);
      }
      if (incoming.get(1)) {
        struct.last_sync_op = iprot.readI64();
        struct.setLast_sync_opIsSet(true);
      }
    }
  }

}
