/*
 * Declares the checked-in SyncReturn.java. Only included, never generated, so the checked-in
 * file stays as it is.
 */
namespace java layer.sdk.internal.thrift.pdam

include "pdam_types.thrift"

/** The operations after the client's last_sync_op, and the sequence number of the last one. */
struct SyncReturn {
    1: list<pdam_types.SyncOperation> ops,
    2: i64 last_sync_op
}
