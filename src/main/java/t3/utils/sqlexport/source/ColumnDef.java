package t3.utils.sqlexport.source;

/**
 * The source of a MongoDB-to-SQL mapping: the name of a collection or view and its kind.
 */
public class ColumnDef {

    private final String name;
    private final ContainerType type;

    public ColumnDef(String name, ContainerType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public ContainerType getType() {
        return type;
    }

    @Override
    public String toString() {
        return name;
    }
}
