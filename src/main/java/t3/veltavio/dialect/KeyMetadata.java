package t3.veltavio.dialect;

import java.util.List;

import t3.veltavio.TableId;

/**
 * What a foreign key tells: the local table and columns, and the remote table and columns they
 * reference.
 */
public interface KeyMetadata {

    TableId getLocalTable();

    List getLocalColumns();

    TableId getRemoteTable();

    List getRemoteColumns();

    String getConstraintName();
}
