/*
 * Callback that receives SerializableData items one at a time through visit.
 */
package app.data;

public interface DataConsumer
{
    void visit(SerializableData item);
}
