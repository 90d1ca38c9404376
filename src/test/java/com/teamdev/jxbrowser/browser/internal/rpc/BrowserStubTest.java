package com.teamdev.jxbrowser.browser.internal.rpc;

import com.teamdev.jxbrowser.deps.com.google.protobuf.Descriptors.MethodDescriptor;
import com.teamdev.jxbrowser.ui.event.internal.rpc.PressKey;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Optional;

import static org.junit.jupiter.api.Assertions.assertEquals;

class BrowserStubTest {

    private final BrowserStub stub = new BrowserStub(null);

    @Test
    void prototypesAreTheTypesThatTheProtoGivesEachMethod() {
        List<MethodDescriptor> methods = stub.descriptorForType().getMethods();
        assertEquals(46, methods.size());
        for (MethodDescriptor method : methods) {
            assertEquals(method.getInputType(),
                         stub.requestPrototype(method).getDescriptorForType(), method.getName());
            assertEquals(method.getOutputType(),
                         stub.responsePrototype(method).getDescriptorForType(), method.getName());
        }
    }

    @Test
    void methodDescriptorFindsTheMethodOfEachEventAndRequestClass() throws Exception {
        for (MethodDescriptor method : stub.descriptorForType().getMethods().subList(18, 46)) {
            Class<?> cls = method.getIndex() < 30
                    ? stub.responsePrototype(method).getClass()
                    : Class.forName(stub.requestPrototype(method).getClass().getName() + "$Request");
            assertEquals(Optional.of(method), stub.methodDescriptor(cls), method.getName());
        }
        assertEquals(Optional.empty(), stub.methodDescriptor(PressKey.class));
        assertEquals(Optional.empty(), stub.methodDescriptor(String.class));
    }
}
