package com.teamdev.jxbrowser.internal.rpc;

import com.teamdev.jxbrowser.deps.com.google.protobuf.Descriptors.MethodDescriptor;
import com.teamdev.jxbrowser.deps.com.google.protobuf.Descriptors.ServiceDescriptor;
import com.teamdev.jxbrowser.deps.com.google.protobuf.Message;

import java.util.Optional;

/**
 * Client side of one service of a .proto file. It tells the service's methods and the message
 * types each of them takes and returns.
 */
public interface Service {

    /**
     * The service whose methods this client calls.
     */
    ServiceDescriptor descriptorForType();

    /**
     * The default instance of the type that the method takes.
     */
    Message requestPrototype(MethodDescriptor method);

    /**
     * The default instance of the type that the method returns.
     */
    Message responsePrototype(MethodDescriptor method);

    /**
     * The method that goes with a message class, or empty when none does.
     */
    Optional<MethodDescriptor> methodDescriptor(Class cls);
}
