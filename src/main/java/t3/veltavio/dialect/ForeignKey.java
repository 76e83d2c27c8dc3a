package t3.veltavio.dialect;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import t3.veltavio.TableId;

/**
 * The order of columns pairs local and remote columns. Position i on the local side references
 * position i on the remote side.
 */
class ForeignKey implements KeyMetadata {

    private final KeyDefinition definition;
    private final List<ForeignKeyColumn> columns;
    final Database owner;

    public ForeignKey(Database owner, KeyDefinition definition, List<ForeignKeyColumn> columns) {
        this.owner = owner;
        this.definition = definition;
        this.columns = columns;
    }

    /**
     * The foreign's key own local table
     *
     * @return the local table
     */
    @Override
    public TableId getLocalTable() {
        return new TableId(definition.localCatalog, definition.localSchema, definition.localTable);
    }

    /**
     * The foreign's key local columns
     */
    @Override
    public List getLocalColumns() {
        // This keeps the order of columns, so the result lines up index by index with
        // getRemoteColumns.
        return columns.stream().map(ForeignKeyColumn::getLocalColumn).collect(Collectors.toList());
    }

    /**
     * The referenced table, may belong to the same or other catalog and schema
     *
     * @return the remote table
     */
    @Override
    public TableId getRemoteTable() {
        return new TableId(definition.remoteCatalog, definition.remoteSchema, definition.remoteTable);

    }

    /**
     * The remote columns being referenced
     */
    @Override
    public List getRemoteColumns() {
        // This keeps the order of columns, so the result lines up index by index with
        // getLocalColumns.
        return columns.stream().map(ForeignKeyColumn::getRemoteColumn).collect(Collectors.toList());
    }

    /**
     * The foreign key constraint's name
     *
     * @return the name as shown in the database
     */
    @Override
    public String getConstraintName() {
        return definition.constraintName;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The class must match exactly, so an instance of a subclass never equals a ForeignKey.
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final ForeignKey other = (ForeignKey) obj;
        // Owner is left out, so keys read through different Database instances are equal when
        // their definition and columns match.
        return new EqualsBuilder()
                .append(this.definition, other.definition)
                .append(this.columns, other.columns)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // This must use the same fields as equals. Owner stays out here too.
        return new HashCodeBuilder(17, 37)
                .append(definition)
                .append(columns)
                .toHashCode();
    }
}
