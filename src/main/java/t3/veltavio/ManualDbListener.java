package t3.veltavio;

/**
 * Visitor over the SQL formats: SqlFormat.visit calls the method of its own format.
 */
public interface ManualDbListener {

    Object visitMySql();

    Object visitMySql57();

    Object visitMsSql();

    Object visitMsSql2016();

    Object visitOracle();

    Object visitOracle12c();

    Object visitOracle12cPlus();

    Object visitPostgres();

    Object visitPostgres92();

    Object visitSybase();

    Object visitDb2();
}
