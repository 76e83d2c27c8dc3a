package app.veltavio.tosql;

/**
 * One visit method per column kind of SqlType: a converter answers the value in that kind's form,
 * a type visitor answers the column type that holds it.
 */
public interface ValueVisitor {

    Object visitLong();

    Object visitDecimalString();

    Object visitInteger();

    Object visitDouble();

    Object visitDate();

    Object visitTimestamp();

    Object visitBinary();

    Object visitBoolean();

    Object visitString();
}
