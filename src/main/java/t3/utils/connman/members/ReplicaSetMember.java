package t3.utils.connman.members;

import t3.utils.connman.errors.ConnectOptions;
import t3.utils.connman.replica.ReplicaMember;

/**
 * The address of a replica set member together with what the set reports of it.
 */
public class ReplicaSetMember extends ConnectOptions {
    private final ReplicaMember member;

    public ReplicaSetMember(String host, int port, ReplicaMember member) {
        super(host, port);
        this.member = member;
    }

    public ReplicaMember getMember() {
        return member;
    }
}
